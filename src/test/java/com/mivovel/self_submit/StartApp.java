package com.mivovel.self_submit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivovel.self_submit.prefs.SharePrefs;
import com.mivovel.self_submit.ui.SplashScreenActivity;
import com.sunmi.extprinterservice.StandInPrinterBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the app under Robolectric from its launcher, as a device would, with the
 * Sunmi printer stand-in bound and the base-URL setting pointed at the stand-in server
 * (-Dserver=http://127.0.0.1:8080/), then prints which screen shows with its texts.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sunmi.extprinterservice.PrinterService").setPackage("com.sunmi.extprinterservice"),
                new ComponentName("com.sunmi.extprinterservice", "PrinterService"), new StandInPrinterBinder());
        SharePrefs.INSTANCE.setBaseUrl(System.getProperty("server", "http://127.0.0.1:8080/"));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Showing " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
