package com.mivovel.self_submit;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.felhr.usbserial.EdcReader;
import com.mivovel.self_submit.api.model.request.LoginRequest;
import com.mivovel.self_submit.service.UsbService;
import com.mivovel.self_submit.service.apiservice.RetrofitBuilder;
import com.mivovel.self_submit.ui.login.LoginState;
import com.mivovel.self_submit.ui.login.LoginViewModel;
import com.mivovel.self_submit.utils.CoroutineContextProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the queue screens need from the host besides AppTest: a logged-in station, the card reader on
 * USB with UsbService bound as the system would, and a clock for the screens' Rx idle timers.
 */
public abstract class KioskTest extends AppTest {
    /** Drives the Rx timers (the screens' idle time-outs); what they start on new threads runs at once. */
    protected final TestScheduler rxClock = new TestScheduler();

    @Before
    public void setUpKiosk() {
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
        EdcReader.removeCard();
    }

    @After
    public void tearDownKiosk() {
        RxJavaPlugins.reset();
    }

    /** Logs in as kiosk1 at MED through the app's LoginViewModel against the stand-in server. */
    protected static void logIn() throws Exception {
        LoginViewModel login = new LoginViewModel(get(CoroutineContextProvider.class), get(RetrofitBuilder.class));
        login.login(new LoginRequest("kiosk1", "1234", null, "MED", "th", null));
        waitFor(() -> login.getObservableLogin().getValue() != null);
        assertTrue(String.valueOf(login.getObservableLogin().getValue()), login.getObservableLogin().getValue() instanceof LoginState.Success);
    }

    /** Attaches the card reader on USB (permission granted) and lets UsbService be bound to it. */
    protected static void attachReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice reader = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 0x0403),
                ClassParameter.from(int.class, 0x6001), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "EDC"), ClassParameter.from(String.class, "Reader"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                serialReader(), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        bindUsbService();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ClassParameter serialReader() throws ClassNotFoundException {
        Class reader = Class.forName("android.hardware.usb.IUsbSerialReader");
        return new ClassParameter(reader, ReflectionHelpers.createNullProxy(reader));
    }

    /** No USB service can be bound (the host refuses it). */
    protected static void noReaderService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UsbService.class));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits, running the main looper, until the app starts an activity, and returns its intent. */
    protected static Intent waitForStarted() throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Runs the main looper for the given seconds of the app's clock. */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The dialog fragment shown with tag, or null. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle(0);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static View dialogView(FragmentActivity activity, String tag, int id) {
        return dialog(activity, tag).requireDialog().findViewById(id);
    }
}
