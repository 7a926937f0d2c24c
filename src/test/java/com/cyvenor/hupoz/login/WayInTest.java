/*
 * Drives the ways into the app from the first screen: the update offer and download, the first-run
 * guide, registration with its school picker, the avatar path from camera through crop and filter
 * to upload, and login. The package-private helpers welcome, waitSplash and toast are also called
 * from LoginRulesTest. welcome must run before a page starts, so that StubServer, mounted storage
 * and a location are set. Tests that change StubServer.version put it back in finally, since it is
 * static and shared between tests.
 */
package com.cyvenor.hupoz.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amo.demo.wheelview.WheelView;
import com.cyvenor.hupoz.crop.CropImage;
import com.cyvenor.hupoz.guide.GuideActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.profile.FilterPage;
import com.cyvenor.hupoz.service.UpdateApkService;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;
import hupoz.stub.StubServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The way into the app, each job from the screen the user starts on. */
@RunWith(HupozTestRunner.class)
public class WayInTest {

    /** The phone (servers, SD card, GPS) and the launcher page, not yet past its splash. */
    static WelcomeActivity welcome() {
        // The server, the storage state and the location are set before the page starts, so its
        // start-up already sees them.
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.moveTo(30.5266, 114.3594);
        return App.start(WelcomeActivity.class);
    }

    /** Lets the splash's version check and delay run until it opens a page or a dialog. */
    static void waitSplash(Activity splash) {
        // Each poll moves the main looper on by 250 ms, so the splash's delay passes in steps. The
        // wait ends at the first started activity or the first showing dialog, whichever the
        // version reply leads to.
        App.idleUntil("splash", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Dialog d = ShadowDialog.getLatestDialog();
            // peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity
            // still finds it.
            return shadowOf(splash).peekNextStartedActivity() != null || (d != null && d.isShowing());
        });
    }

    /**
     * Waits instead of asserting at once, because these toasts appear only after a background
     * reply.
     */
    static void toast(String text) {
        App.idleUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsAndIsChecked() throws Exception {
        // The server reports 1.5, which the splash must treat as newer than itself.
        StubServer.version = "1.5";
        try {
            WelcomeActivity splash = welcome();
            waitSplash(splash);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("琥珀升级", shadowOf(offer).getTitle());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            App.idle();
            Intent started = shadowOf(splash).getNextStartedService();
            assertEquals(UpdateApkService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records started services, so the service is created by hand from
            // the recorded intent.
            Robolectric.buildService(UpdateApkService.class, started).create();
            // The served file is the app's own unsigned aapt package: Robolectric's PackageManager
            // parses it with no signatures, so the signature check refuses it.
            toast("更新失败");
            NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification with id 0 at 100% shows the download finished, even though the
            // install was refused afterwards.
            assertEquals("100%", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
            // The saved file, named hupoz_<version>.apk, must match byte for byte the package
            // whose path is in the app.resources property.
            assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("app.resources"))),
                    Files.readAllBytes(Paths.get(ConstantClass.APK_BASE_PATH + "hupoz_1.5.apk")));
            // After the failed update the splash goes on to the guide, as on any first run.
            waitSplash(splash);
            App.follow(splash, GuideActivity.class);
        } finally {
            StubServer.version = "1.0";
        }
    }

    @Test
    public void guideOnFirstRunThenStartsGoByStoredUser() {
        WelcomeActivity splash = welcome();
        waitSplash(splash);
        GuideActivity guide = App.follow(splash, GuideActivity.class);
        View enter = guide.findViewById(R.id.enterImageButton);
        // The enter button stays hidden on the early pages and becomes visible once page 3, the
        // fourth page, is current.
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) guide.findViewById(R.id.guideViewpager)).setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        App.click(guide, R.id.enterImageButton);
        App.follow(guide, RegisterActivity.class);

        // The guide has been seen but no user is stored yet, so the second splash leads to the
        // register page.
        WelcomeActivity again = App.start(WelcomeActivity.class);
        waitSplash(again);
        App.follow(again, RegisterActivity.class);

        RegisterActivity page = App.register(App.newEmail(), "guider", true);
        shadowOf(page).getNextStartedActivity();
        WelcomeActivity later = App.start(WelcomeActivity.class);
        waitSplash(later);
        // With a registered user stored, the splash goes straight to the main page.
        App.follow(later, MainPageActivity.class);
    }

    @Test
    public void registerShowsStatesAndStoresTheUser() {
        welcome();
        String email = App.newEmail();
        RegisterActivity page = App.start(RegisterActivity.class);
        App.type(page, R.id.emailEditText, email);
        App.type(page, R.id.passwordEditText, App.PASSWORD);
        App.type(page, R.id.nickNameEditText, "reg_ok");
        App.click(page, R.id.campusNameShowTextView);
        // The picker is built after the click, so the wait ends only when the dialog holding the
        // college wheel exists.
        App.idleUntil("school picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.collegeWheelView) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView provinces = picker.findViewById(R.id.provinceWheelView);
        provinces.setCurrentItem(5); // 青海: no campus in the data
        picker.findViewById(R.id.yesButton).performClick();
        // Confirming a province that has no campus leaves the school field empty.
        assertEquals("", ((TextView) page.findViewById(R.id.campusNameShowTextView)).getText().toString());
        App.click(page, R.id.campusNameShowTextView);
        picker = ShadowDialog.getLatestDialog();
        provinces = picker.findViewById(R.id.provinceWheelView);
        // Province 4 and its campus 2 are picked first and then province 0. The confirmed text
        // must still start with 北京大学 and a space, which shows the pick from province 4 was not
        // kept.
        provinces.setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.campusWheelView)).setCurrentItem(2); // 湖北大学: no college
        provinces.setCurrentItem(0);
        picker.findViewById(R.id.yesButton).performClick();
        String school = ((TextView) page.findViewById(R.id.campusNameShowTextView)).getText().toString();
        assertTrue(school, school.startsWith("北京大学 "));
        App.click(page, R.id.campusNameShowTextView); // looked at again, turned, cancelled: the school stays
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.campusWheelView)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();

        // The server refuses a wrong registration code. Clearing the field then lets registration
        // go through, so an empty code is accepted.
        App.type(page, R.id.zheCeMaEditText, "wrongcode");
        App.click(page, R.id.zhuCeTextView);
        toast("注册码错误！");
        App.type(page, R.id.zheCeMaEditText, "");
        App.click(page, R.id.zhuCeTextView);
        App.idleUntil("registered", () -> shadowOf(page).peekNextStartedActivity() != null);
        App.follow(page, ChooseAvatarActivity.class);
        // The stored user keeps only the school part of the picker's text as campusName.
        assertEquals(email, new SQLiteManager(page).readUserInfo().email);
        assertEquals("北京大学", new SQLiteManager(page).readUserInfo().campusName);

        // A second submit with the same email must be refused by the server with its own toast.
        App.click(page, R.id.zhuCeTextView);
        toast("用户已存在！");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty file decodes as on a phone: to nothing
    public void avatarFromCameraIsCroppedFilteredAndUploaded() throws Exception {
        welcome();
        RegisterActivity page = App.register(App.newEmail(), "avatar", false);
        // The avatar page is built through a controller from the intent that registration started,
        // so it can be recreated below.
        ActivityController<ChooseAvatarActivity> shown = Robolectric.buildActivity(ChooseAvatarActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        ChooseAvatarActivity avatar = shown.get();
        // A provider from App.MediaScanner is registered under MediaStore.AUTHORITY, so the page's
        // MediaStore calls reach it.
        Robolectric.buildContentProvider(App.MediaScanner.class).create(MediaStore.AUTHORITY);
        App.click(avatar, R.id.avatarImageView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(avatar).getNextStartedActivity();
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null); // the camera app wrote nothing
        // No photo was written, so the page must start nothing after the camera result.
        assertNull(shadowOf(avatar).getNextStartedActivity());
        App.takePhoto(camera);
        avatar = shown.recreate().get(); // the phone turned while the camera app was in front
        // Request code 100 is delivered to the recreated instance, which must still go on to the
        // crop from it.
        shadowOf(avatar).callOnActivityResult(100, Activity.RESULT_OK, null);

        CropImage crop = App.follow(avatar, CropImage.class);
        App.click(crop, R.id.save);
        // The crop and filter results come back to the avatar page under request codes 2010 and
        // 124.
        App.returnResult(crop, avatar, 2010);
        FilterPage filter = App.follow(avatar, FilterPage.class);
        App.click(filter, R.id.doneImageButton);
        App.returnResult(filter, avatar, 124);
        toast("头像上传成功");
        assertEquals(View.VISIBLE, avatar.findViewById(R.id.enterImageButton).getVisibility());
        String url = new SQLiteManager(avatar).readUserInfo().avatarUrl;
        // The uploaded file, found under StubServer's data directory through the stored avatarUrl,
        // must be 640x640.
        Bitmap stored = android.graphics.BitmapFactory.decodeFile(StubServer.dataDir().resolve(url).toString());
        assertEquals(640, stored.getWidth());
        assertEquals(640, stored.getHeight());

        App.click(avatar, R.id.enterImageButton);
        App.returnResult(avatar, page, 121);
        App.follow(page, MainPageActivity.class);
    }

    @Test
    public void logInFromRegisterPage() {
        welcome();
        String email = App.newEmail();
        App.register(email, "login_me", true);
        // Clearing the stored user makes the register page the starting point again, as on a phone
        // where no one is logged in.
        new SQLiteManager(RuntimeEnvironment.getApplication()).clearUserInfo();

        RegisterActivity page = App.start(RegisterActivity.class);
        App.click(page, R.id.dengRuTextView);
        LoginActivity login = App.follow(page, LoginActivity.class);
        App.click(login, R.id.dengRuTextView);
        // The empty-field checks run without a server call, so the toast is read at once. The
        // wrong password needs a reply, so that case waits through toast.
        assertEquals("email不能为空！", ShadowToast.getTextOfLatestToast());
        App.type(login, R.id.emailEditText, email);
        App.click(login, R.id.dengRuTextView);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        App.type(login, R.id.passwordEditText, "wrong12");
        App.click(login, R.id.dengRuTextView);
        toast("用户名或密码错误！");
        App.type(login, R.id.passwordEditText, App.PASSWORD);
        App.click(login, R.id.dengRuTextView);
        // The login page finishes on success, and its result under request code 2020 makes the
        // register page open the main page.
        App.idleUntil("logged in", login::isFinishing);
        App.returnResult(login, page, 2020);
        MainPageActivity main = App.follow(page, MainPageActivity.class);
        assertEquals(email, StaticClass.userInfo.email);
        // App.texts(main) is both the message and the text checked, so a failure shows everything
        // on the main page.
        assertTrue(App.texts(main), App.texts(main).contains("login_me"));
    }
}
