/*
 * Runs the rules behind sign-up and login through the real activities and HttpManagerClass,
 * against StubServer. The tests cover the order of the register form checks, when the splash
 * offers an update, how login replies are handed on, the upload key, the filter styles and the
 * scaling of a gallery picture. Each test first calls WayInTest.welcome(), so the server, mounted
 * storage and a location exist before any page starts. StubServer.version is static and shared, so
 * the version test puts it back to "1.0" in a finally block. The key test asserts that value.
 */
package com.cyvenor.hupoz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyvenor.hupoz.guide.GuideActivity;
import com.cyvenor.hupoz.profile.FilterPage;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.MyGallery;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import hupoz.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The rules the way in rests on: input checks, version comparison, the request key, reply shapes, filters. */
@RunWith(HupozTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginRulesTest {

    /**
     * The one endpoint that postHttp uses for both the register and the login action in the key
     * test.
     */
    private static final String LOGIN = "https://www.site.example/mobile/login";

    @Test
    public void registerInputChecksStopAtTheFirstFault() {
        WayInTest.welcome();
        RegisterActivity page = App.start(RegisterActivity.class);
        String[][] cases = {
            {"a@b", "secret1", "nick", "Emai 格式不符合！！"},
            {"a@b.cn", "12345", "nick", "密码格式不符合！！"},
            {"a@b.cn", "abc密码123", "nick", "密码不能有中文！！"},
            {"a@b.cn", "secret1", "n", "昵称格式不符合！！"},
            {"a@b.cn", "secret1", "昵称好", "昵称格式不符合！！"},
            {"a@b.cn", "secret1", "nick_1", "请选择学校和学院！"},
        };
        for (String[] c : cases) {
            App.type(page, R.id.emailEditText, c[0]);
            App.type(page, R.id.passwordEditText, c[1]);
            App.type(page, R.id.nickNameEditText, c[2]);
            App.click(page, R.id.zhuCeTextView);
            // Arrays.toString(c) labels a failure with the whole row, so the failing case can be
            // read from the report.
            assertEquals(Arrays.toString(c), c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rows was valid, so the page must not have moved on to the avatar step. The
        // null check covers the case where no activity was started at all.
        assertTrue(shadowOf(page).peekNextStartedActivity() == null
                || !shadowOf(page).peekNextStartedActivity().getComponent().getClassName().endsWith("ChooseAvatarActivity"));
    }

    @Test
    public void onlyAHigherServerVersionOffersTheUpdateAndCancelGoesOn() {
        try {
            // The server versions 1.0 and 0.9 must not open a dialog, while 1.10 and 1.2 must each
            // open one.
            for (String server : new String[] {"1.0", "0.9", "1.10", "1.2"}) {
                StubServer.version = server;
                // The latest dialog is saved before the splash runs because dialogs from earlier
                // rounds remain the latest. assertSame and assertNotSame compare against it to
                // tell whether this round opened a new one.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                WelcomeActivity splash = WayInTest.welcome();
                WayInTest.waitSplash(splash);
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                // The two dismissals, cancel on 1.2 and the negative button on 1.10, must each let
                // the splash go on without starting the update service.
                if (server.equals("1.10") || server.equals("1.2")) {
                    assertNotSame(server, before, offer);
                    if (server.equals("1.2")) {
                        offer.cancel(); // Back, or a touch outside the dialog
                    } else {
                        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    }
                    // After the dialog is dismissed, the splash is waited on again until it opens
                    // its next page.
                    WayInTest.waitSplash(splash);
                    assertTrue(shadowOf(splash).getNextStartedService() == null);
                } else {
                    assertSame(server, before, offer);
                }
                // Every round ends on the guide page, whether an update was offered or not.
                App.follow(splash, GuideActivity.class);
            }
        } finally {
            // The default version is put back even if an assertion failed, because the field is
            // static and later tests read it.
            StubServer.version = "1.0";
        }
    }

    @Test
    public void onlyStateOneHandsTheResultOnAndAWrongKeyIsRefused() throws Exception {
        WayInTest.welcome();
        // The version endpoint reports "1.0", the value the finally blocks restore.
        assertEquals("1.0", HttpManagerClass.getApkVersion("http://www.app.example/mobile/version"));
        String email = App.newEmail();
        Map<String, Object> reg = new HashMap<String, Object>();
        reg.put("email", email);
        reg.put("password", App.PASSWORD);
        reg.put("nickname", "keyrule");
        reg.put("gender", 1);
        reg.put("actcode", "");
        reg.put("campusId", 101);
        reg.put("collegeId", 10101);
        // A fresh address from App.newEmail keeps this user apart from the users of other tests. A
        // dataStatus of 1 marks a successful reply.
        assertEquals(1, HttpManagerClass.postHttp(reg, "register", LOGIN).dataStatus);

        Map<String, Object> login = new HashMap<String, Object>();
        login.put("email", email);
        login.put("password", App.PASSWORD);
        ResultFromServer ok = HttpManagerClass.postHttp(login, "login", LOGIN);
        assertEquals(email, ok.resultJsonObject.getString("email"));
        // A wrong password still gets connectStatus 200, so the refusal shows only as dataStatus
        // 0.
        login.put("password", "密码secret");
        ResultFromServer wrong = HttpManagerClass.postHttp(login, "login", LOGIN);
        assertEquals(200, wrong.connectStatus);
        assertEquals(0, wrong.dataStatus);
        assertEquals(null, wrong.resultJsonObject); // only state 1 hands the result on

        // The multipart upload sends json as a plain StringBody (no UTF-8), so a Chinese password arrives
        // as '?' and the key made over the UTF-8 text no longer matches: the stand-in refuses it.
        File picture = new File(ConstantClass.IMAGE_BASE_PATH, "key.jpg");
        // A real 64x64 JPEG is written under IMAGE_BASE_PATH, so avatarUploadHttp has a file to
        // send.
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String upload = "https://www.sample-server.example/mobile/upload";
        // The same file is accepted with the ASCII password. The 403 that follows therefore comes
        // from the password, not from the picture.
        assertEquals(1, HttpManagerClass.avatarUploadHttp(picture, email, App.PASSWORD, 0, "upfile", upload).dataStatus);
        ResultFromServer refused = HttpManagerClass.avatarUploadHttp(picture, email, "密码secret", 0, "upfile", upload);
        assertEquals(403, refused.connectStatus);
        assertEquals(null, refused.resultJsonObject);

    }

    @Test
    public void everyFilterStyleButTheOriginalChangesThePicture() throws Exception {
        WayInTest.welcome();
        // Each pixel is a gradient: red is x*4, green is y*4 and blue is (x+y)*2, so every channel
        // stays at 252 or below. For example, (10,20) gives 0xFF28503C. Pixels differ across the
        // image, so a filter that changes colours changes the array.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                photo.setPixel(x, y, 0xFF000000 | (x * 4) << 16 | (y * 4) << 8 | ((x + y) * 2));
            }
        }
        try (FileOutputStream out = new FileOutputStream(ConstantClass.IMAGE_BASE_PATH + "filter.png")) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra carries only the file name, which matches the file just written under
        // IMAGE_BASE_PATH.
        ActivityController<FilterPage> screen = Robolectric.buildActivity(FilterPage.class,
                new Intent().putExtra("fileUri", "filter.png")).setup();
        FilterPage page = screen.get();
        ImageView shown = (ImageView) page.findViewById(R.id.imageView);
        // raw is the picture as first shown, before any style is applied, and each style is
        // compared with it.
        int[] raw = pixels(((BitmapDrawable) shown.getDrawable()).getBitmap());
        MyGallery gallery = (MyGallery) page.findViewById(R.id.gallery);
        for (int position = 0; position < gallery.getAdapter().getCount(); position++) {
            // The current drawable is kept so the wait can tell when the filter has put a new one
            // in place.
            Object before = shown.getDrawable();
            gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
            App.idleUntil("style " + position, () -> shown.getDrawable() != before);
            boolean same = Arrays.equals(raw, pixels(((BitmapDrawable) shown.getDrawable()).getBitmap()));
            // Only position 0 must leave the pixels equal to raw, and every other style must
            // change them. The item's text names the style in a failure.
            assertEquals(gallery.getAdapter().getItem(position).toString(), position == 0, same);
        }
        // the phone turns while a filter still waits to run: the page goes, the filter still runs
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks are queued in the list instead of running, so style 1 is still pending when
        // recreate() ends the page. Running the queue afterwards must not throw.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        screen.recreate();
        background.forEach(Runnable::run);
        App.idle();
    }

    @Test
    public void galleryPictureIsScaledUpToAtLeast640BeforeTheCrop() throws Exception {
        WayInTest.welcome();
        RegisterActivity page = App.register(App.newEmail(), "gallery", true);
        ChooseAvatarActivity avatar = App.follow(page, ChooseAvatarActivity.class);
        File picked = new File(ConstantClass.IMAGE_BASE_PATH, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        App.click(avatar, R.id.avatarImageView);
        // Item 1 of the source dialog is the gallery choice, as the GET_CONTENT action checked
        // below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(avatar).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The 320x200 file comes back as the gallery result, and the page must scale it and start
        // the crop with its path.
        shadowOf(avatar).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(avatar).getNextStartedActivity();
        Bitmap scaled = android.graphics.BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
        // The expected size is the 320x200 picture times 4. The short side of 200 becomes 800,
        // while a factor of 3 would leave it at 600, under 640.
        assertEquals(1280, scaled.getWidth());
        assertEquals(800, scaled.getHeight());
    }

    /**
     * Copies every pixel row by row with a stride equal to the width, so two bitmaps of the same
     * size can be compared with Arrays.equals.
     */
    private static int[] pixels(Bitmap b) {
        int[] out = new int[b.getWidth() * b.getHeight()];
        b.getPixels(out, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return out;
    }
}
