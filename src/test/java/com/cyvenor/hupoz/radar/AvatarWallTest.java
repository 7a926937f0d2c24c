/*
 * Checks the radar's avatar wall with users registered at known points around the phone through
 * the Phone helper. It covers the first-visit guide, a row of four labels sorted by distance,
 * tapping one's own avatar and another user's avatar, a pull to refresh after walking, and the
 * case with no location fix. firstRow reads a row's labels as one string, and row and pull act on
 * the wall's list after its header views.
 */
package com.cyvenor.hupoz.radar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.profile.ProfileOfOthersActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(HupozTestRunner.class)
public class AvatarWallTest {

    @Test
    public void wallShowsNearbyUsersNearestFirstAndOpensTheirProfiles() {
        // 0.0011° of latitude is about 122 m, 0.0054° about 601 m, and 0.01445° of longitude at
        // latitude 39.9 about 1234 m, shown as "1.2km".
        Phone.setUp(39.9, 116.3);
        String north = Phone.registerAt(39.9011, 116.3, "north", true);
        String east = Phone.registerAt(39.9, 116.31445, "east", false);
        String south = Phone.registerAt(39.8946, 116.3, "south", false);
        // Registered last, at the phone's own point, so this user's label reads 0m.
        String me = Phone.registerAt(39.9, 116.3, "me", true);

        MainPageActivity main = App.start(MainPageActivity.class);
        App.click(main, R.id.radarRelativeLayout);
        AvatarWallActivity wall = App.follow(main, AvatarWallActivity.class);
        // The guide shows on the first visit and hides once tapped.
        assertEquals(View.VISIBLE, wall.arGuideRelativeLayout.getVisibility());
        App.click(wall, R.id.arGuideRelativeLayout);
        assertEquals(View.GONE, wall.arGuideRelativeLayout.getVisibility());
        App.idleUntil("the wall", () -> firstRow(wall) != null);
        // Each label is the sex mark plus the distance; the row is sorted nearest first, and
        // distances of 1000 m or more show in km with one decimal.
        assertEquals(Phone.mark(me) + "0m|" + Phone.mark(north) + "122m|" + Phone.mark(south) + "601m|"
                + Phone.mark(east) + "1.2km", firstRow(wall));

        App.click(row(wall), R.id.avatar0ImageView);
        // Tapping one's own avatar only shows a toast and opens nothing.
        assertEquals("你自己！", ShadowToast.getTextOfLatestToast());
        App.click(row(wall), R.id.avatar1ImageView);
        App.idleUntil("profile", () -> shadowOf(wall).peekNextStartedActivity() != null);
        ProfileOfOthersActivity profile = App.follow(wall, ProfileOfOthersActivity.class);
        assertEquals("north", ((TextView) profile.findViewById(R.id.titleNameTextView)).getText().toString());

        // walks to 122 m north of the southern user and pulls the list down
        Phone.walkTo(39.8957, 116.3);
        pull(wall.contentListView);
        // Waits until the row starts with me and then south, which shows the refreshed order has
        // arrived.
        App.idleUntil("the refreshed wall", () -> firstRow(wall).startsWith(Phone.mark(me) + "0m|" + Phone.mark(south)));
        // From 39.8957, south is 0.0011° away (122 m) and north 0.0054° (601 m). East is about
        // sqrt(1234² + 479²) ≈ 1324 m, shown as "1.3km".
        assertEquals(Phone.mark(me) + "0m|" + Phone.mark(south) + "122m|" + Phone.mark(north) + "601m|"
                + Phone.mark(east) + "1.3km", firstRow(wall));
    }

    @Test
    public void withoutAFixTheWallSaysSoAndStaysEmpty() {
        StaticClass.latitude = StaticClass.longitude = 0; // no fix has reached the app yet
        AvatarWallActivity wall = App.start(AvatarWallActivity.class);
        assertEquals("手机定位失败", ShadowToast.getTextOfLatestToast());
        pull(wall.contentListView);
        // Two toasts: one when the page opened and one after the pull.
        assertEquals(2, ShadowToast.shownToastCount());
        // Only header views remain, so no rows were added.
        assertEquals(wall.contentListView.getHeaderViewsCount(), wall.contentListView.getCount());
    }

    private static View row(AvatarWallActivity wall) {
        // Skips the header views to reach the first row of users; this is null until the list has
        // a row.
        return wall.contentListView.getChildAt(wall.contentListView.getHeaderViewsCount());
    }

    /** The first row's four labels joined by "|", null while it isn't there. */
    private static String firstRow(AvatarWallActivity wall) {
        View row = row(wall);
        if (row == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.info0TextView, R.id.info1TextView, R.id.info2TextView, R.id.info3TextView}) {
            // The separator goes only between labels, never before the first.
            s.append(s.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    /** A finger drags the list down from its top by 300 px and lets go. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // y runs from 10 to 310, a drag of 300 px; the last value repeats for ACTION_UP, so the
        // finger lifts where it stopped.
        float[] ys = {10, 40, 150, 310, 310};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events come 20 ms apart at x = 100, all sharing the same down time.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the work the release posted run before the test checks the list.
        App.idle();
    }
}
