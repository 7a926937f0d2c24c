package com.cyvenor.hupoz.radar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.cyvenor.hupoz.service.MapService;
import com.cyvenor.hupoz.testing.App;

import cyvenor.hupoz.StaticClass;
import hupoz.stub.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The radar tests' phone: GPS through the app's own location service, users registered where they stand. */
final class Phone {
    private Phone() {
    }

    /**
     * Sets the phone up at a point and runs the location service the register page and the main
     * page ask for (Robolectric records startService without running the service).
     */
    static void setUp(double latitude, double longitude) {
        App.setUpPhone(latitude, longitude);
        Robolectric.buildService(MapService.class).create();
        assertEquals(latitude, StaticClass.latitude, 1e-9);
    }

    /** Walks to the point (MapService hands the fix to the app) and registers there; returns the e-mail. */
    static String registerAt(double latitude, double longitude, String nickname, boolean male) {
        walkTo(latitude, longitude);
        assertEquals(latitude, StaticClass.latitude, 1e-9);
        assertEquals(longitude, StaticClass.longitude, 1e-9);
        String email = App.newEmail();
        // the page registration opens is not followed
        shadowOf(App.register(email, nickname, male)).clearNextStartedActivities();
        return email;
    }

    /** A minute's walk to the point: MapService asks for fixes at most once a minute. */
    static void walkTo(double latitude, double longitude) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        App.moveTo(latitude, longitude);
    }

    /** The sex mark the radar shows for the user stored under that e-mail (0 = male). */
    static String mark(String email) {
        return Store.byEmail(email).sex == 0 ? "♂ " : "♀ ";
    }
}
