package com.cyvenor.hupoz.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvenor.hupoz.login.LoginActivity;
import com.cyvenor.hupoz.login.RegisterActivity;
import com.cyvenor.hupoz.login.WelcomeActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;

import cyvenor.hupoz.R;
import hupoz.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Drives the real app the way a user and a phone would, for the tests. */
public final class App {

    public static final String PASSWORD = "secret1";
    private static final AtomicInteger COUNT = new AtomicInteger();

    private App() {
    }

    /**
     * Starts the stand-in servers, sets the phone up (SD card mounted, GPS at the given point) and
     * opens the app: the splash page sets the client's version fields that every request signs.
     */
    public static void setUpPhone(double latitude, double longitude) {
        StubServer.start();
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        moveTo(latitude, longitude);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        WelcomeActivity splash = start(WelcomeActivity.class);
        // the splash opens its next page after the version check and its delay; it is not followed
        idleUntil("the splash", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        shadowOf(splash).clearNextStartedActivities();
    }

    public static void setUpPhone() {
        setUpPhone(30.5266, 114.3594);
    }

    /** The phone's GPS reports a new point, as a real fix would. */
    public static void moveTo(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Runs what the main looper has now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for: " + what + " (last toast: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")",
                    System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh e-mail address for a new account (the stand-in's store lives for the whole run). */
    public static String newEmail() {
        return "u" + System.nanoTime() % 1000000000L + "_" + COUNT.incrementAndGet() + "@hupoz.cn";
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from.getClass().getSimpleName(), next != null);
        assertTrue("started " + next.getComponent(), expected.getName().equals(next.getComponent().getClassName()));
        return (T) Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Hands an activity's result back to the one that started it. */
    public static void returnResult(Activity from, Activity to, int requestCode) {
        shadowOf(to).receiveResult(new Intent().setComponent(from.getComponentName()),
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** The phone's media scanner: scanning a file (the camera's file:// output) gives back its address. */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The camera app: takes an 800x600 picture into the file the camera intent names. */
    public static void takePhoto(Intent camera) throws IOException {
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        photo.getGraphics().fillRect(100, 100, 300, 200);
        ImageIO.write(photo, "jpg", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
    }

    /** All visible texts under a view, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Registers a new account on the register page: fields, gender, the school picker's first
     * campus and college. Leaves the app on the avatar page (the user stored on the phone).
     */
    public static RegisterActivity register(String email, String nickname, boolean male) {
        RegisterActivity page = start(RegisterActivity.class);
        type(page, R.id.emailEditText, email);
        type(page, R.id.passwordEditText, PASSWORD);
        type(page, R.id.nickNameEditText, nickname);
        RadioButton gender = (RadioButton) page.getWindow().getDecorView().findViewWithTag(male ? "0" : "1");
        gender.setChecked(true);
        click(page, R.id.campusNameShowTextView);
        idleUntil("school picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.yesButton) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.yesButton).performClick();
        idle();
        click(page, R.id.zhuCeTextView);
        idleUntil("registration", () -> shadowOf(page).peekNextStartedActivity() != null);
        return page;
    }
}
