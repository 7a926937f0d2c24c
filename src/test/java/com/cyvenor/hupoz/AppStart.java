/*
 * Runs the app from its launcher screen under Robolectric and reports where it ends. A fixed GPS
 * fix and mounted external storage are set before launch. Then twenty rounds each advance the main
 * looper by 500 ms, wait 100 ms of real time, and build whichever activity the current one
 * started. printTexts walks the final screen's view tree.
 */
package com.cyvenor.hupoz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenor.hupoz.login.WelcomeActivity;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import hupoz.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The start (see README): starts the stand-in servers, sets the emulated phone up, launches the
 * manifest's launcher activity, lets the splash delay run, follows the screens it opens and prints
 * the screen reached with its visible texts. Not part of the default test run.
 */
@RunWith(HupozTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Storage, GPS provider and location are in place before any activity starts, so launch
        // code that reads them finds them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocationManager locationManager = (LocationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.5266);
        location.setLongitude(114.3594);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);

        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Ten seconds of looper time in all; only the newest started activity is followed, and the
        // previous one is left as it is.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Real sleep gives threads outside the looper time to finish and post their results
            // before the next check.
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component name no class to build, so they are skipped.
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class
                        .forName(next.getComponent().getClassName());
                // The started intent is passed on so the new activity sees its extras.
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        System.out.println("Screen reached: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text, or the hint in parentheses when the text is empty.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  (" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
