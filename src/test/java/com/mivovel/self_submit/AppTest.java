package com.mivovel.self_submit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.service.UsbService;
import com.mivovel.self_submit.service.printerservice.sunmi.ServiceConnectionAIDL;
import com.sunmi.extprinterservice.StandInPrinterBinder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: what the host gives the app (the stand-in queue server on 127.0.0.1,
 * started once per run, and the Sunmi printer stand-in bound to its intent), and waiting helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInPrinterBinder sunmi;

    @Before
    public void setUpHost() throws Exception {
        sunmi = new StandInPrinterBinder();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sunmi.extprinterservice.PrinterService").setPackage("com.sunmi.extprinterservice"),
                new ComponentName("com.sunmi.extprinterservice", "PrinterService"), sunmi);
        SharePrefs.INSTANCE.setBaseUrl(server());
        // The app keeps one printer binding per process; each test is a new process here.
        ServiceConnectionAIDL.Companion.getInstance().deInitSunmiK1PrinterService(RuntimeEnvironment.getApplication());
    }

    /** Binds the app's USB service to its intent, as the system does on a device. */
    protected static void bindUsbService() {
        Intent usb = new Intent(RuntimeEnvironment.getApplication(), UsbService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(usb, usb.getComponent(),
                Robolectric.buildService(UsbService.class, usb).create().get().onBind(usb));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Base URL of the stand-in server, started on a free port the first time it is asked for. */
    protected static synchronized String server() throws Exception {
        String url = System.getProperty("stub.server");
        if (url == null) {
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/QueueServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = out.readLine();
            url = line.substring(line.indexOf("http"));
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
            System.setProperty("stub.server", url);
        }
        return url;
    }

    /** Runs the main looper, letting background work (network, reader) go on, until cond holds. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the activity the app asked to start last, as the system would. */
    protected static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
}
