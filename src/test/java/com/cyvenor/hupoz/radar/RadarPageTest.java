/*
 * Drives the AR radar page with fake sensors, a fake back camera and the MatrixGL context in place
 * of the GPU. Users are registered at known bearings and distances from the phone. Each frame
 * after a heading is sent, the test checks which cards show, which has focus, and the focus sound.
 * It then checks that a card opens its user's profile and that the wall's guide is gone
 * afterwards. The second test removes sensor support and expects the page to say so and finish.
 */
package com.cyvenor.hupoz.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.profile.ProfileOfOthersActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.PlayMusic;
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HupozTestRunner.class)
public class RadarPageTest {

    @Test
    public void arRadarShowsCardsByBearingAndFocusesTheOneAhead() {
        Phone.setUp(31.23, 121.47);
        // 0.002695° of latitude north is about 300 m, at bearing 0.
        String ahead = Phone.registerAt(31.232695, 121.47, "ahead", true);
        // About 290 m north and 78 m east: about 300 m at a bearing near 15°.
        Phone.registerAt(31.2326031, 121.4708158, "aside", false);
        // 0.0031518° of longitude at latitude 31.23 is about 300 m due east, at bearing 90.
        Phone.registerAt(31.23, 121.4731518, "east", true);
        // 0.013475° north is about 1.5 km, beyond the radar's reach in this test.
        Phone.registerAt(31.243475, 121.47, "faraway", false);
        Phone.registerAt(31.23, 121.47, "me", true);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        MainPageActivity main = App.start(MainPageActivity.class);
        App.click(main, R.id.radarRelativeLayout);
        AvatarWallActivity wall = App.follow(main, AvatarWallActivity.class);
        App.click(wall, R.id.replyImageButton);
        RadarPageActivity radar = App.follow(wall, RadarPageActivity.class);
        SurfaceHolder holder = ((SurfaceView) radar.findViewById(R.id.cameraSurfaceView)).getHolder();
        // The test plays the system's part by calling surfaceCreated on each callback registered
        // on the camera view's holder.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) radar.findViewById(R.id.cameraSurfaceView))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The page keeps its camera in a private field, read here by reflection.
        Camera camera = ReflectionHelpers.getField(radar, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        ViewGroup cards = radar.findViewById(R.id.contentRelativeLayout);
        App.idleUntil("the cards", () -> cards.getChildCount() > 0);
        assertEquals("ahead, aside and east; not faraway (1.5 km) nor me", 3, cards.getChildCount());

        // the GL thread's part: surface, then a frame after each heading
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(radar.findViewById(R.id.arSurfaceView), "mRenderer");
        GL11 gl = MatrixGL.create();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        // Facing north, ahead (0°) and aside (about 15°) are in view, east (90°) is not, and ahead
        // is closest to the centre.
        face(accelerometer, magnetometer, 0);
        frame(renderer, gl);
        assertEquals("ahead,aside", shown(cards));
        assertEquals("ahead", focused(cards));
        assertEquals(Phone.mark(ahead) + "300m", text(card(cards, "ahead"), R.id.distanceTextView));
        SoundPool sounds = ReflectionHelpers.getStaticField(PlayMusic.class, "soundPool");
        // Marks the focus sound as loaded; one playback is expected for the first focus.
        shadowOf(sounds).notifyResourceLoaded(R.raw.focus, true);
        assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.focus).size());

        for (int i = 0; i < 4; i++) {
            face(accelerometer, magnetometer, 12);
        }
        frame(renderer, gl);
        assertEquals("ahead,aside", shown(cards));
        // At 12°, aside (about 15°) is closer to the centre than ahead (0°), so the focus moves.
        assertEquals("aside", focused(cards));
        // Moving the focus plays the sound a second time.
        assertEquals(2, shadowOf(sounds).getResourcePlaybacks(R.raw.focus).size());

        for (int i = 0; i < 5; i++) {
            face(accelerometer, magnetometer, 90);
        }
        frame(renderer, gl);
        // At 90° only east remains in view.
        assertEquals("east", shown(cards));
        assertEquals("east", focused(cards));

        card(cards, "east").findViewById(R.id.textContentRelativeLayout).performClick();
        App.idleUntil("profile", () -> shadowOf(radar).peekNextStartedActivity() != null);
        ProfileOfOthersActivity profile = App.follow(radar, ProfileOfOthersActivity.class);
        assertEquals("east", text(profile.getWindow().getDecorView(), R.id.titleNameTextView));

        // the first-visit guide is gone once the AR radar has been opened
        App.click(main, R.id.radarRelativeLayout);
        // The wall opened again from the main page now starts with the guide hidden.
        assertEquals(View.GONE, App.follow(main, AvatarWallActivity.class).arGuideRelativeLayout.getVisibility());
    }

    @Test
    public void withoutSensorsTheRadarSaysSoAndCloses() {
        App.setUpPhone();
        // Zero coordinates stand for no fix.
        StaticClass.latitude = StaticClass.longitude = 0; // no fix yet: nothing is asked of the server
        // a phone without the sensors: SensorManager refuses the listeners (the shadow takes null sensors)
        shadowOf(sensors()).setForceListenersToFail(true);
        RadarPageActivity radar = App.start(RadarPageActivity.class);
        assertTrue(ShadowToast.showedToast("手机不支持重力传感器！"));
        assertTrue(ShadowToast.showedToast("手机不支持磁场传感器"));
        // Once both sensors are refused, the page shows both toasts and finishes.
        assertTrue(radar.isFinishing());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    /** The phone held upright, its camera looking towards the bearing (degrees from north). */
    private static void face(Sensor accelerometer, Sensor magnetometer, double bearing) {
        // y carries gravity, so the phone stands upright. The field has a fixed downward part of
        // -40 and a horizontal part of 20 rotated by the bearing; at 0° the horizontal part lies
        // along -z, where the back camera looks.
        double b = Math.toRadians(bearing);
        send(accelerometer, 0f, 9.81f, 0f);
        send(magnetometer, (float) (-20 * Math.sin(b)), -40f, (float) (-20 * Math.cos(b)));
    }

    private static void send(Sensor sensor, float... values) {
        // Each reading goes to every listener registered for that sensor, with high accuracy and
        // the current time.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                .setTimestamp(System.nanoTime()).build());
    }

    private static void frame(GLSurfaceView.Renderer renderer, GL11 gl) {
        renderer.onDrawFrame(gl);
        // Idles so the view changes the frame posted reach the cards before the checks.
        App.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View card(ViewGroup cards, String name) {
        // Returns the first card whose name label matches, and throws if none does.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (text(cards.getChildAt(i), R.id.userNameTextView).equals(name)) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card of " + name);
    }

    /** Names on the visible cards, sorted. */
    private static String shown(ViewGroup cards) {
        // The TreeSet sorts and de-duplicates the names, so the result does not depend on the
        // order of the cards.
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(text(cards.getChildAt(i), R.id.userNameTextView));
            }
        }
        return String.join(",", names);
    }

    /** The name on the card whose marker has the focus (its details shown). */
    private static String focused(ViewGroup cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.findViewById(R.id.locationImageView).isFocused()) {
                // The focused card must also show its distance label; null is returned when no
                // marker has focus.
                assertEquals(View.VISIBLE, card.findViewById(R.id.distanceTextView).getVisibility());
                return text(card, R.id.userNameTextView);
            }
        }
        return null;
    }
}
