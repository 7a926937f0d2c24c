/*
 * Checks the radar page's rules by calling its private methods through Robolectric's
 * ReflectionHelpers. Distance comes from ConstantClass.getRealDistance. Bearing is traced from
 * coordinateMap's GL coordinates through an ARcontentView's getRelativeAngle. The AR card filter
 * runs matchUserNearByListToArContentViews on a hand-built list, and the label comes from getInfo.
 * The tests share static StaticClass fields (latitude, longitude, userInfo, lruCache), so each
 * test sets the ones it reads before use.
 */
package com.cyvenor.hupoz.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.ARcontentView;
import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.StaticClass;
import cyvenor.hupoz.UserInfo;
import cyvenor.hupoz.UserNearBy;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the radar pages rest on: distance, bearing, the 1000 m cut, the distance label. */
@RunWith(HupozTestRunner.class)
public class RadarRulesTest {
    /**
     * The reference point the bearing and card tests measure their offsets from.
     */
    private static final double LAT = 31.23, LON = 121.47;
    /** Degrees of latitude and (at LAT) of longitude in 300 m on the app's earth (R = 6378137 m). */
    private static final double N300 = 0.0026950, E300 = 0.0031518;

    @Test
    public void distanceInWholeMetresBothWays() {
        // 0.0011° of latitude is about 122.45 m on R = 6378137, and the zero tolerance demands
        // whole metres; the swapped call must give the same value.
        assertEquals(122, ConstantClass.getRealDistance(39.9, 116.3, 39.9011, 116.3), 0);
        assertEquals(122, ConstantClass.getRealDistance(39.9011, 116.3, 39.9, 116.3), 0);
        // One degree of longitude at the equator is 2πR/360 ≈ 111319.49 m, so the result is kept
        // to the whole metre 111319.
        assertEquals(111319, ConstantClass.getRealDistance(0, 0, 0, 1), 0);
        // A westward offset of E300 at LAT must give exactly 300, which checks the constant and
        // shows that the sign of the offset does not matter.
        assertEquals(300, ConstantClass.getRealDistance(LAT, LON, LAT, LON - E300), 0);
    }

    @Test
    public void bearingFromNorthClockwise() {
        // The activity is only constructed, never created, so these tests may only call its
        // methods that need no views.
        RadarPageActivity radar = Robolectric.buildActivity(RadarPageActivity.class).get();
        assertEquals(0, bearing(radar, N300, 0), 0.5);
        // 45° comes out only because N300 and E300 are equal distances rather than equal degrees;
        // a half-degree tolerance absorbs rounding.
        assertEquals(45, bearing(radar, N300, E300), 0.5);
        assertEquals(90, bearing(radar, 0, E300), 0.5);
        assertEquals(180, bearing(radar, -N300, 0), 0.5);
        assertEquals(225, bearing(radar, -N300, -E300), 0.5);
        assertEquals(270, bearing(radar, 0, -E300), 0.5);
        // A third of the distance still gives 270°, so the bearing depends on direction alone.
        assertEquals(270, bearing(radar, 0, -E300 / 3), 0.5);
    }

    @Test
    public void arCardsOnlyForOthersWithin1000m() {
        StaticClass.latitude = StaticClass.longitude = 0; // no fix yet: the page asks nothing of the server
        RadarPageActivity radar = App.start(RadarPageActivity.class);
        App.idle();
        // The fix and the current user (server id 7) are set after start-up, so only the explicit
        // call below builds cards.
        StaticClass.latitude = LAT;
        StaticClass.longitude = LON;
        StaticClass.userInfo = new UserInfo();
        StaticClass.userInfo.idInServer = 7;
        ArrayList<UserNearBy> users = new ArrayList<>();
        // N300 * m / 300 converts m metres north into degrees: user 1 stands 995 m away, user 2
        // stands 1005 m away and user 7 (the current user) stands 100 m away.
        users.add(user(1, LAT + N300 * 995 / 300));
        users.add(user(2, LAT + N300 * 1005 / 300));
        users.add(user(7, LAT + N300 / 3));
        ArrayList<ARcontentView> drawn = ReflectionHelpers.getField(radar, "aRcontentViews");
        // The iterator is taken before the call and drained after it, so the call must leave this
        // list structurally unchanged, for example by putting a new list in the field, or next()
        // would throw ConcurrentModificationException.
        Iterator<ARcontentView> frame = drawn.iterator(); // the GL thread is going through the cards
        ReflectionHelpers.callInstanceMethod(radar, "matchUserNearByListToArContentViews",
                ClassParameter.from(ArrayList.class, users));
        while (frame.hasNext()) {
            frame.next();
        }
        ArrayList<ARcontentView> cards = ReflectionHelpers.getField(radar, "aRcontentViews");
        // Only user 1 stays: user 2 is past 1000 m and user 7 is the viewer.
        assertEquals(1, cards.size());
        assertEquals(1, cards.get(0).userId);
    }

    @Test
    public void distanceLabelInMetresThenKilometres() {
        RadarPageActivity radar = Robolectric.buildActivity(RadarPageActivity.class).get();
        // 999.9 m shows as 999m rather than rounding up, sex 0 shows ♂ and sex 1 shows ♀, and from
        // 1000 m the label is kilometres with one decimal, so 1250 m shows as 1.3km.
        assertEquals("♂ 999m", label(radar, 0, 999.9f));
        assertEquals("♀ 1.0km", label(radar, 1, 1000f));
        assertEquals("♀ 1.3km", label(radar, 1, 1250f));
    }

    /** A recycled row shows its latest avatar; an AR card whose load failed is loaded again. */
    @Test
    public void avatarLoaderShowsTheLatestPictureAndRetriesAFailedOne() throws Exception {
        App.setUpPhone();
        // A fresh memory cache keeps bitmaps left by other tests from answering these lookups.
        StaticClass.lruCache = new LruCache<>(ConstantClass.CACHE_SIZE);
        ImageDownLoader loader = new ImageDownLoader(RuntimeEnvironment.getApplication(), 1);
        ExecutorService pool = ReflectionHelpers.getField(loader, "executorService");
        CountDownLatch hold = new CountDownLatch(1);
        // A task waiting on the latch occupies the loader's pool, so the first load below stays
        // queued until countDown.
        pool.submit(() -> { hold.await(); return null; });
        ImageView row = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap old = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap now = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        loader.lazyLoadImage("old/a.jpg", row); // queued behind the held task
        // Both bitmaps go into memory only after the first request is queued, so the second
        // request is answered from memory at once while the first is still pending.
        ConstantClass.addBitmapToMemoryCache("old/a.jpg", old);
        ConstantClass.addBitmapToMemoryCache("new/b.jpg", now);
        loader.lazyLoadImage("new/b.jpg", row); // the row is reused for another user, found in memory
        hold.countDown();
        // Waiting on an empty task flushes what was queued before it, and idle() runs the UI
        // updates those tasks posted; the row must still show the later bitmap after the earlier
        // load completes.
        pool.submit(() -> null).get();
        App.idle();
        assertSame(now, ((BitmapDrawable) row.getDrawable()).getBitmap());

        ImageView card = new ImageView(RuntimeEnvironment.getApplication());
        // A fresh address makes a URL that no cache or file in this run holds, so the first AR
        // load fails.
        String url = "missing/" + App.newEmail() + ".jpg";
        loader.arLazyLoadImage(url, card); // the server has no such picture yet
        pool.submit(() -> null).get();
        App.idle();
        new File(ConstantClass.IMAGE_BASE_PATH).mkdirs();
        // The picture is written under the URL's hashCode, which is where the second call must
        // look, so that call must try again rather than keep the earlier failure.
        ConstantClass.saveBitmapToSd("" + url.hashCode(), now, 100);
        loader.arLazyLoadImage(url, card);
        pool.submit(() -> null).get();
        App.idle();
        assertNotNull(((BitmapDrawable) card.getDrawable()).getBitmap());
    }

    /**
     * The point map holds latitude under "x" and longitude under "y".
     */
    private static UserNearBy user(int id, double latitude) {
        UserNearBy u = new UserNearBy();
        u.id = id;
        u.point.put("x", latitude);
        u.point.put("y", LON);
        return u;
    }

    /** Where the page puts a user standing the given degrees away, as a bearing on its card. */
    private static double bearing(RadarPageActivity radar, double dLat, double dLon) {
        // coordinateMap maps the target relative to the observer into GL x and y, and the card
        // turns those into an angle.
        double[] gl = ReflectionHelpers.callInstanceMethod(radar, "coordinateMap",
                ClassParameter.from(double.class, LAT), ClassParameter.from(double.class, LON),
                ClassParameter.from(double.class, LAT + dLat), ClassParameter.from(double.class, LON + dLon));
        ARcontentView card = new ARcontentView(RuntimeEnvironment.getApplication());
        card.setOpenglCoordinates(gl[0], gl[1]);
        return card.getRelativeAngle();
    }

    private static String label(RadarPageActivity radar, int sex, float metres) {
        // getInfo returns a CharSequence, and toString drops any styling so the plain label can be
        // compared.
        return ReflectionHelpers.callInstanceMethod(radar, "getInfo", ClassParameter.from(int.class, sex),
                ClassParameter.from(float.class, metres)).toString();
    }
}
