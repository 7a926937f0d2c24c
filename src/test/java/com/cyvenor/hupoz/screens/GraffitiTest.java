/*
 * Drives the graffiti page over a white 960x1280 JPEG written to external storage, using touch
 * events sent through the activity at points relative to the view. The view's public path is
 * measured after each gesture to check the stroke, then the clear button, the save result and a
 * save to an unwritable folder are checked in turn.
 */
package com.cyvenor.hupoz.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.GraffitiActivity;
import cyvenor.hupoz.GraffitiView;
import cyvenor.hupoz.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;

/** Graffiti: draw over a picture with the finger, start again, save the picture with the strokes. */
@RunWith(HupozTestRunner.class)
public class GraffitiTest {

    /**
     * Adds the view's window position so that x and y are view coordinates, and dispatches through
     * the activity so normal touch routing applies.
     */
    private static void touch(Activity page, GraffitiView view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
    }

    private static RectF stroke(GraffitiView view) {
        RectF bounds = new RectF();
        // Exact bounds of a polyline are the minimum and maximum of its points, so a stroke
        // through (20,30), (50,60) and (90,45) gives (20,30,90,60).
        view.path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void drawClearAndSave() throws Exception {
        App.setUpPhone();
        File picture = new File(Environment.getExternalStorageDirectory(), "graffiti-source.jpg");
        Bitmap source = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        GraffitiActivity page = App.start(GraffitiActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("filePath", picture.getAbsolutePath()));
        GraffitiView view = page.findViewById(R.id.graffitiView1);

        touch(page, view, MotionEvent.ACTION_DOWN, 20, 30);
        touch(page, view, MotionEvent.ACTION_MOVE, 50, 60);
        touch(page, view, MotionEvent.ACTION_MOVE, 90, 45);
        touch(page, view, MotionEvent.ACTION_UP, 90, 45);
        assertEquals("the stroke follows the finger on the picture", new RectF(20, 30, 90, 60), stroke(view));

        App.click(page, R.id.button2); // 重画
        assertTrue("重画 removes the strokes", view.path.isEmpty());
        // This second stroke has no ACTION_UP, so the path must already grow on move events.
        touch(page, view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(page, view, MotionEvent.ACTION_MOVE, 40, 20);
        assertEquals(new RectF(10, 10, 40, 20), stroke(view));

        App.click(page, R.id.button1); // 完成
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        String saved = shadowOf(page).getResultIntent().getStringExtra("filePath");
        // The saved file must sit in hupoz/image/ under external storage.
        assertTrue("saved " + saved, saved.startsWith(Environment.getExternalStorageDirectory() + "/hupoz/image/"));
        Bitmap result = BitmapFactory.decodeFile(saved);
        // a camera photo, fitted to the screen, is cut to the part shown above the buttons
        assertEquals(view.getWidth(), result.getWidth());
        assertEquals(view.getHeight(), result.getHeight());

        // the picture folder cannot be written: nothing saved, so no picture is handed back
        File folder = new File(saved).getParentFile(), away = new File(folder + ".away");
        // Replacing the folder with a plain file of the same name makes writing there fail; the
        // assertion only checks that this set-up worked.
        assertTrue(folder.renameTo(away) && folder.createNewFile());
        GraffitiActivity again = App.start(GraffitiActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("filePath", picture.getAbsolutePath()));
        App.click(again, R.id.button1);
        // RESULT_CANCELED is what a result code stays when none is set, so this checks that the
        // page did not report success.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // Puts the folder back so later tests can write pictures there.
        assertTrue(folder.delete() && away.renameTo(folder));
    }
}
