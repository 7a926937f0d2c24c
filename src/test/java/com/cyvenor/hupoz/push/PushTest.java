/*
 * Runs the app's PushService against the stub push provider and checks registration, login and the
 * notifications it posts. Each test starts the service through start(), which records the
 * controller in services so that stopServices destroys it afterwards. A test that destroys a
 * service itself removes it from services first, so it is not destroyed twice. The helpers read
 * the push account from the default shared preferences. online() asks the provider whether that
 * account is connected, and awaitNotifications reads what the shadow NotificationManager holds.
 * Together they let each test wait on real network work before asserting.
 */
package com.cyvenor.hupoz.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvenor.hupoz.login.ChooseAvatarActivity;
import com.cyvenor.hupoz.login.WelcomeActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.preference.PushPreferenceActivity;
import com.cyvenor.hupoz.service.PushService;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import hupoz.stub.StubServer;
import hupoz.stub.push.PushProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(HupozTestRunner.class)
public class PushTest {
    /**
     * Controllers of the services still running, destroyed after each test.
     */
    private final List<ServiceController<PushService>> services = new ArrayList<>();

    /** On a loaded machine the run's first TLS handshake can take longer than smack's 5 s default. */
    @Before
    public void slowNetwork() {
        // A 20000 ms reply timeout, four times the 5 s default.
        SmackConfiguration.setPacketReplyTimeout(20000);
    }

    @After
    public void stopServices() {
        for (ServiceController<PushService> service : services) {
            service.destroy();
        }
    }

    @Test
    public void mainPageRegistersLogsInAndShowsPush() throws Exception {
        App.setUpPhone();
        App.follow(App.register(App.newEmail(), "tester", true), ChooseAvatarActivity.class);
        App.start(MainPageActivity.class);
        // The main page's startService is only recorded by Robolectric, so the test runs the
        // service with that same intent.
        start(nextStartedPushService());
        awaitOnline();
        assertTrue(PushProvider.exists(account()));
        PushProvider.push(account(), "有人给你留言了");
        Notification shown = awaitNotifications(1).get(0);
        assertEquals("琥珀", shadowOf(shown).getContentTitle());
        assertEquals("有人给你留言了", shadowOf(shown).getContentText());
        // The sound bit is set in the defaults when no setting turns sound off.
        assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
        PushProvider.push(account(), "第二条留言");
        awaitNotifications(2);
        // The first notification's PendingIntent still carries the first message after the second
        // one arrives, so each notification has its own intent.
        assertEquals("the first notification keeps its own message", "有人给你留言了",
                shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("message_content"));

        Application app = RuntimeEnvironment.getApplication();
        // Drains the recorded activity starts, so the one read after the tap is the tap's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget the screens started before the tap
        }
        shown.contentIntent.send();
        App.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("tapping the notification opened nothing", opened);
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        // The flag is required to start an activity from a context that is not an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void secondStartLogsInToTheRegisteredAccount() throws Exception {
        // Only the stub server starts here; the service runs with a null intent, with no app
        // screens involved.
        StubServer.start();
        ServiceController<PushService> first = start(null);
        awaitOnline();
        String account = account();
        // Removed from the list before destroying it, so stopServices does not destroy it again.
        services.remove(first);
        first.destroy();
        // The first session must be offline at the provider before the second start, or the second
        // login could not be told apart from the first.
        App.idleUntil("first session closed", () -> !online());
        start(null);
        awaitOnline();
        // The second start reuses the account saved in preferences instead of registering a new
        // one.
        assertEquals(account, account());
        PushProvider.push(account, "第二次登录");
        assertEquals("第二次登录", shadowOf(awaitNotifications(1).get(0)).getContentText());
    }

    /** The account got registered after the app-key check said "new": the 409 answer leads to the login. */
    @Test
    public void conflictingRegistrationStillLogsIn() throws Exception {
        StubServer.start();
        start(null);
        // Polls with plain sleeps for up to 20000 ms until the service has saved an account name,
        // without idling the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (account().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(PushProvider.exists(account()));
        // The test registers the account with the app key before the service does, so the
        // service's own registration meets an existing account.
        PushProvider.addAccount(account(), PushService.APP_KEY);
        awaitOnline();
        PushProvider.push(account(), "冲突后登录");
        assertEquals("冲突后登录", shadowOf(awaitNotifications(1).get(0)).getContentText());
    }

    @Test
    public void delayedMessageShowsNoNotification() throws Exception {
        StubServer.start();
        start(null);
        awaitOnline();
        // The message is dated 86400000 ms, that is 24 h, in the past.
        PushProvider.push(account(), "昨天的旧消息", new Date(System.currentTimeMillis() - 86400000L));
        // Leaves 300 ms so the old message is sent before the new one.
        Thread.sleep(300);
        PushProvider.push(account(), "新消息");
        awaitNotifications(1);
        // the server relays on a thread pool: give the other message time to arrive too
        Thread.sleep(500);
        App.idle();
        List<Notification> shown = notifications();
        // Only the new message produced a notification; the delayed one produced none.
        assertEquals(1, shown.size());
        assertEquals("新消息", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void customContentAndSilentSettings() throws Exception {
        StubServer.start();
        // commit() writes synchronously, so the settings are in place before the service starts
        // and reads them.
        prefs().edit().putBoolean("pref_notify_custom_content", true).putString("pref_notify_content", "你有一条新消息")
                .putBoolean("pref_notify_sound", false).commit();
        start(null);
        awaitOnline();
        PushProvider.push(account(), "推送的原文");
        Notification shown = awaitNotifications(1).get(0);
        assertEquals("你有一条新消息", shadowOf(shown).getContentText());
        // With sound turned off, the DEFAULT_SOUND bit is clear.
        assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void turningPushOffInSettingsStopsIt() throws Exception {
        StubServer.start();
        ServiceController<PushService> service = start(null);
        awaitOnline();
        ActivityController<PushPreferenceActivity> settings = Robolectric.buildActivity(PushPreferenceActivity.class).setup();
        clickPreference(settings.get(), "push_checkbox");
        // The preference defaults to on (true), so a false value shows the click turned it off.
        assertFalse(prefs().getBoolean("push_checkbox", true));
        // The stop request is recorded while the settings page runs its lifecycle through to
        // destroy.
        settings.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull("push service not stopped", stopped);
        assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records stopService, so the test destroys the service itself, after
        // removing it from the list.
        services.remove(service);
        service.destroy();
        App.idleUntil("logged out", () -> !online());
        PushProvider.push(account(), "关闭后的消息");
        // Gives the provider 1000 ms in which the message could arrive if the service were still
        // connected.
        Thread.sleep(1000);
        App.idle();
        assertFalse(online());
        for (Notification shown : notifications()) {
            // contentEquals compares the string with the CharSequence the shadow returns.
            assertFalse("关闭后的消息".contentEquals(shadowOf(shown).getContentText()));
        }
    }

    @Test
    public void unknownAppKeyStopsWithoutConnecting() throws Exception {
        StubServer.start();
        // Without its app key known to the provider, the service must not connect; the key is
        // restored in finally for later tests.
        PushProvider.appKeys.remove(PushService.APP_KEY);
        try {
            ServiceController<PushService> service = start(null);
            App.idleUntil("service stopped itself", () -> shadowOf(service.get()).isStoppedBySelf());
            // The "?" default would fail the check if the key were never written, so the service
            // must have stored an empty host.
            assertEquals("", prefs().getString("pref_push_host", "?"));
        } finally {
            PushProvider.appKeys.add(PushService.APP_KEY);
        }
    }

    /** The push service start the app asked for last. */
    private static Intent nextStartedPushService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Takes the recorded service starts in order, skipping any for other services, and returns
        // the first one for PushService; the assertion fails if the record runs out first.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("push service not started", intent);
        } while (!PushService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Starts the push service as the system would (intent null: as a fresh start of the service). */
    private ServiceController<PushService> start(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    /**
     * Idles first so the preference list is filled, then clicks the row whose Preference has the
     * key; it throws if no row has that key.
     */
    private static void clickPreference(PushPreferenceActivity page, String key) {
        App.idle();
        ListView list = page.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A freshly made row view is passed, which is enough for the list's click
                // handling.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                App.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String account() {
        return prefs().getString("pref_push_account", "");
    }

    private static boolean online() {
        try {
            // The empty check keeps the provider from being asked about an account not yet saved;
            // exceptions become AssertionError so this can serve as a lambda condition.
            return account().length() > 0 && PushProvider.online(account());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void awaitOnline() {
        App.idleUntil("push login", PushTest::online);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static List<Notification> awaitNotifications(int count) {
        App.idleUntil(count + " notification(s)", () -> notifications().size() >= count);
        // Returns every notification, which may be more than count.
        return notifications();
    }
}
