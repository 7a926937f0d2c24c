/*
 * Exercises the jobs of the user's own profile screen, reached from the main page, and of another
 * user's profile, against the stub server and store. Most tests call open(), which sets up the
 * phone, registers a fresh user through the avatar step and follows the name tap to the profile.
 * reopen() repeats the last two steps as the app would after a restart and refreshes the shared
 * main field. Static helpers read texts and gallery slots, press and hold a photo and confirm
 * dialogs. Server state that a test changes, the stub version, is put back before the test ends.
 */
package com.cyvenor.hupoz.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenor.hupoz.login.ChooseAvatarActivity;
import com.cyvenor.hupoz.login.RegisterActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.message.MessageReplyActivity;
import com.cyvenor.hupoz.preference.PushPreferenceActivity;
import com.cyvenor.hupoz.service.MapService;
import com.cyvenor.hupoz.service.PushService;
import com.cyvenor.hupoz.service.UpdateApkService;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;
import com.cyvenor.hupoz.timeline.TimeLineOfOtherActivity;
import com.cyvenor.hupoz.timeline.Tl;
import com.umeng.fb.UMFeedbackService;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.MyGallery;
import cyvenor.hupoz.R;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;
import hupoz.stub.Store;
import hupoz.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The own profile's jobs, each from the main page: the user's name opens the profile (request 2016). */
@RunWith(HupozTestRunner.class)
public class ProfileJobsTest {

	/**
	 * The main page from the latest reopen(). job10 returns the profile's result to it, and job11
	 * starts another user's profile from it.
	 */
	private MainPageActivity main;

	/** Registers a new user (sex 0) and opens the own profile from the main page. */
	private ProfileActivity open(String email, String name) {
		App.setUpPhone();
		// Following registration to the avatar chooser completes sign-up; reopen() then reads that
		// user from the phone.
		App.follow(App.register(email, name, false), ChooseAvatarActivity.class);
		return reopen();
	}

	/** The app starts again: main page (user read from the phone), then the profile. */
	private ProfileActivity reopen() {
		main = App.start(MainPageActivity.class);
		App.click(main, R.id.hupozNameTextView);
		return App.follow(main, ProfileActivity.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The ImageView of a photo slot, as the gallery shows it now. */
	static ImageView slot(Activity a, int position) {
		MyGallery gallery = (MyGallery) a.findViewById(R.id.gallery);
		// Gallery children exist only for visible positions, so the adapter position is shifted by
		// the first visible one. A slot that is not laid out gives null.
		View item = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		return item == null ? null : (ImageView) item.findViewById(R.id.avatarImageView);
	}

	static boolean shows(Activity a, int position) {
		// True only once the slot exists and its image view has a drawable, which lets idleUntil
		// wait out image loading.
		return slot(a, position) != null && slot(a, position).getDrawable() != null;
	}

	/** The finger rests on a photo slot until the long press fires. */
	static void longPress(Activity a, int position) {
		MyGallery gallery = (MyGallery) a.findViewById(R.id.gallery);
		View item = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		// Touches the item's centre. x comes from left and right because gallery items sit side by
		// side, while y only needs the item's own height.
		float x = (item.getLeft() + item.getRight()) / 2f, y = item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper 100 ms past the long-press timeout so the gallery's pending
		// long press fires before the finger lifts. Lifting earlier would count as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
	}

	/** The RP place the profile shows once it is loaded. */
	static int place(ProfileActivity page) {
		// The RP text stays empty until the profile data arrives, and parseInt runs only after
		// that.
		App.idleUntil("RP place", () -> !text(page, R.id.rpTextView).isEmpty());
		return Integer.parseInt(text(page, R.id.rpTextView));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm(String title) {
		// Checks the title first so that a different dialog is not confirmed, then presses the
		// positive button and lets its work run.
		assertEquals(title, shadowOf(dialog()).getTitle().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void job1OwnProfileShowsAccountPlaceAndAvatar() {
		String email = App.newEmail();
		App.setUpPhone();
		App.follow(App.register(App.newEmail(), "xian", false), ChooseAvatarActivity.class); // does nothing
		App.follow(App.register(email, "ming", false), ChooseAvatarActivity.class);
		// A lower place number is a better rank. After asking and commenting earn points, the
		// place must fall below the one measured before.
		int idlePlace = place(reopen());
		Tl.askAndComment("ming的提问", "ming的评论"); // RP points earned on the app's screens
		ProfileActivity page = reopen();
		assertTrue(place(page) < idlePlace);
		String texts = App.texts(page);
		Store.User u = Store.byEmail(email);
		for (String s : new String[] {"ming", email, u.campusName(), u.collegeName(), "v1.0"}) {
			assertTrue(s + " in\n" + texts, texts.contains(s));
		}
		// Sex 0 shows the boy drawable and any other value the girl one, compared by the resource
		// the drawable was created from.
		assertEquals(u.sex == 0 ? R.drawable.boy : R.drawable.girl, shadowOf(((ImageView) page.findViewById(R.id.genderImageView)).getDrawable()).getCreatedFromResId());
		App.idleUntil("avatar thumbnail", () -> shows(page, 0));
	}

	@Test
	public void job2TappingThePhotoOpensTheBrowserAtIt() {
		ProfileActivity page = open(App.newEmail(), "browse");
		MyGallery gallery = (MyGallery) page.findViewById(R.id.gallery);
		// Clicks position 0, the avatar slot. The browser's counter must read 1/1, one photo, and
		// then the full-size image must load.
		gallery.performItemClick(gallery.getChildAt(0 - gallery.getFirstVisiblePosition()), 0, 0);
		GalleryBrowserActivity browser = App.follow(page, GalleryBrowserActivity.class);
		App.idleUntil("counter", () -> text(browser, R.id.numTextView).equals("1/1"));
		App.idleUntil("full-size photo", () -> ((ImageView) browser.findViewById(R.id.avatarImageView)).getDrawable() != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty file decodes as on a phone: to nothing
	public void job3UploadAPhotoByLongPress() throws Exception {
		String email = App.newEmail();
		ProfileActivity page = open(email, "upload");
		// Slot 2 corresponds to album[1] and userInfo.album2 below, just as slot 1 shows album[0]
		// in job11.
		longPress(page, 2);
		shadowOf(dialog()).clickOnItem(0); // 拍照
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		// Request 100 returns with no data. The next screen asked for has the camera's action
		// again, not the crop.
		shadowOf(page).callOnActivityResult(100, Activity.RESULT_OK, null); // the camera app wrote nothing
		assertEquals(camera.getAction(), shadowOf(page).getNextStartedActivity().getAction()); // no crop after it
		// Once the camera writes a photo, the real result leads to the crop (result 2010) and then
		// the filter (result 124) before the upload toast appears.
		App.takePhoto(camera);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		com.cyvenor.hupoz.crop.CropImage crop = App.follow(page, com.cyvenor.hupoz.crop.CropImage.class);
		App.click(crop, R.id.save);
		App.returnResult(crop, page, 2010);
		FilterPage filter = App.follow(page, FilterPage.class);
		App.click(filter, R.id.doneImageButton);
		App.returnResult(filter, page, 124);
		App.idleUntil("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = Store.byEmail(email).album[1];
		assertTrue(url, url.endsWith(".jpg"));

		// With the memory cache emptied, reopening must show the photo in slot 2. Its thumbnail
		// must then be in the memory cache under the URL with _thumb.jpg in place of .jpg.
		StaticClass.lruCache = null; // the app starts again with an empty memory cache
		ProfileActivity again = reopen();
		assertEquals(url, StaticClass.userInfo.album2);
		App.idleUntil("uploaded photo in its slot", () -> shows(again, 2));
		assertNotNull(ConstantClass.getBitmapFromMemCache(url.replace(".jpg", "_thumb.jpg")));
	}

	@Test
	public void job4EditTheSignature() {
		String email = App.newEmail();
		ProfileActivity page = open(email, "sign");
		App.click(page, R.id.qianMingRelativeLayout);
		((EditText) dialog().findViewById(R.id.editText)).setText("今天天气不错");
		// With six characters typed, the counter reads 24.
		assertEquals("24", ((TextView) dialog().findViewById(R.id.numTextView)).getText().toString());
		// The signature is then checked in three places: on the profile, in the store's statu
		// field and after a restart.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idleUntil("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今天天气不错", text(page, R.id.qianMingTextView));
		assertEquals("今天天气不错", Store.byEmail(email).statu);
		assertEquals("今天天气不错", text(reopen(), R.id.qianMingTextView));
	}

	@Test
	public void job5RpRowOpensTheExplanation() {
		ProfileActivity page = open(App.newEmail(), "rp");
		App.click(page, R.id.rpRelativeLayout);
		// The RP row opens an explanation page titled RP that mentions the ranking.
		RpIntroductionPage rp = App.follow(page, RpIntroductionPage.class);
		assertEquals("RP", text(rp, R.id.titleNameTextView));
		assertTrue(App.texts(rp).contains("人品排名"));
	}

	@Test
	public void job6BindAndUnbindSinaTencentRenren() {
		ProfileActivity page = open(App.newEmail(), "bind");
		// Each row pairs a tappable layout with the label that shows the bound account's nickname.
		// The names and nicknames arrays use the same order.
		int[][] rows = {{R.id.xinLangWeiBoRelativeLayout, R.id.xinLangWeiBoTextView},
				{R.id.tengXunWeiBoRelativeLayout, R.id.tengXunWeiBoTextView}, {R.id.renrenWangRelativeLayout, R.id.renRenWangTextView}};
		String[] names = {"新浪微博", "腾讯微博", "人人"};
		String[] nicknames = {"新浪微博用户", "腾讯微博用户", "人人网用户"};
		for (int i = 0; i < 3; i++) {
			final int label = rows[i][1];
			App.click(page, rows[i][0]);
			// Binding asks for confirmation, and the label then fills with the platform's nickname
			// asynchronously. Unbinding asks again, and the label is already empty when it is next
			// checked.
			confirm("是否绑定" + names[i]);
			String nickname = nicknames[i];
			App.idleUntil("nickname", () -> text(page, label).equals(nickname));
			App.click(page, rows[i][0]);
			confirm("是否取消与" + names[i] + "的绑定");
			assertEquals("", text(page, label));
		}
		// The default "?" separates a missing key from an empty one: after unbinding, renren's
		// stored account must exist and be empty.
		assertEquals("", page.getSharedPreferences("platform_enabled", 0).getString("account_renren_wang", "?"));
	}

	@Test
	public void job7FeedbackCarriesTheAccountRemarks() {
		String email = App.newEmail();
		ProfileActivity page = open(email, "feedback");
		App.click(page, R.id.fanKuiRelativeLayout);
		// The feedback dialog's own view is the input field.
		EditText input = (EditText) shadowOf(dialog()).getView();
		input.setText("希望增加夜间模式");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		// The last feedback submitted is the one just sent. The account and nickname go into the
		// remark map, and sex, campus and college go into the contact map, with sex 0 written as
		// 男.
		UMFeedbackService.Feedback sent = UMFeedbackService.SUBMITTED.get(UMFeedbackService.SUBMITTED.size() - 1);
		assertEquals("希望增加夜间模式", sent.content);
		assertEquals(Map.of("账号", email, "昵称", "feedback"), sent.remarkMap);
		Store.User u = Store.byEmail(email);
		assertEquals(Map.of("性别", u.sex == 0 ? "男" : "女", "学校", u.campusName(), "学院", u.collegeName()), sent.contactMap);
	}

	@Test
	public void job8VersionCheck() {
		ProfileActivity page = open(App.newEmail(), "version");
		try {
			// The stub server's version is shared by all tests, so finally puts it back to 1.0.
			StubServer.version = "1.0";
			App.click(page, R.id.xinBanBenRelativeLayout);
			// Equal versions give a toast with the current version, while 1.2 gives the update
			// dialog instead.
			App.idleUntil("same version", () -> "当前版本为: 1.0\n已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			StubServer.version = "1.2";
			App.click(page, R.id.xinBanBenRelativeLayout);
			App.idleUntil("update offer", () -> dialog() != null && dialog().isShowing()
					&& "琥珀升级".equals(String.valueOf(shadowOf(dialog()).getTitle())));
			// Drains the services started so far, so the next assertion sees only the one started
			// by accepting the update.
			while (shadowOf(page).getNextStartedService() != null) {
			}
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.idle();
			assertEquals(UpdateApkService.class.getName(), shadowOf(page).getNextStartedService().getComponent().getClassName());
			ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the check ends at once with a toast and no server round trip
			// is awaited.
			shadowOf(cm).setActiveNetworkInfo(null);
			App.click(page, R.id.xinBanBenRelativeLayout);
			assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.version = "1.0";
		}
	}

	@Test
	public void job9ClearTheImageCache() throws Exception {
		ProfileActivity page = open(App.newEmail(), "cache");
		File cached = new File(ConstantClass.IMAGE_BASE_PATH, "12345");
		cached.getParentFile().mkdirs();
		// createNewFile is false when the file already exists, and that case is accepted too.
		assertTrue(cached.createNewFile() || cached.exists());
		App.click(page, R.id.huanCunRelativeLayout);
		App.idleUntil("cleared", () -> "清除完毕".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing removes the image directory itself, not only its files.
		assertFalse(new File(ConstantClass.IMAGE_BASE_PATH).exists());
	}

	@Test
	public void job10LogOutReturnsToRegistration() {
		ProfileActivity page = open(App.newEmail(), "logout");
		App.click(page, R.id.tuiChuHuPoRelativeLayout);
		// Logging out finishes the profile, and the stored user read afterwards has no e-mail.
		assertTrue(page.isFinishing());
		assertNull("read after logout: a user with no data", new SQLiteManager(page).readUserInfo().email);
		// Request 2016, the one the main page used to open the profile, brings the logout back.
		// The main page then opens registration and finishes, and no user info remains.
		App.returnResult(page, main, 2016);
		App.follow(main, RegisterActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(new SQLiteManager(page).isExistUserInfo());
	}

	@Test
	public void job11AnotherUsersProfile() throws Exception {
		String herEmail = App.newEmail();
		App.setUpPhone();
		App.follow(App.register(herEmail, "hong", false), ChooseAvatarActivity.class);
		// Her status and first album photo are set directly in the store. The photo is a blank
		// 640x640 JPEG saved under a name built from her id.
		Store.User her = Store.byEmail(herEmail);
		her.statu = "爱生活";
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		her.album[0] = Store.saveImage("a" + her.id, jpg.toByteArray());
		// A second user becomes the phone's user, so her profile is viewed by someone else.
		open(App.newEmail(), "me");
		new InfoViewTask(main, her.id, null, null).viewInfoOfOthers(); // what every avatar does
		// Waits for the start request before following it, since the profile screen is started
		// asynchronously.
		App.idleUntil("her profile", () -> shadowOf(main).peekNextStartedActivity() != null);
		ProfileOfOthersActivity other = App.follow(main, ProfileOfOthersActivity.class);
		String texts = App.texts(other);
		for (String s : new String[] {"hong", "爱生活", her.campusName(), her.collegeName()}) {
			assertTrue(s + " in\n" + texts, texts.contains(s));
		}
		// Her RP place must be shown instead of ??, and album[0] must appear in slot 1.
		assertFalse(text(other, R.id.rpTextView).equals("??"));
		App.idleUntil("her photo", () -> shows(other, 1));
		// Both buttons start screens that carry her id as the uid extra: first the conversation,
		// then her timeline.
		App.click(other, R.id.huDongRelativeLayout);
		Intent talk = shadowOf(other).getNextStartedActivity();
		assertEquals(MessageReplyActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(her.id, talk.getIntExtra("uid", 0));
		App.click(other, R.id.shiGuangRelativeLayout);
		Intent time = shadowOf(other).getNextStartedActivity();
		assertEquals(TimeLineOfOtherActivity.class.getName(), time.getComponent().getClassName());
		assertEquals(her.id, time.getIntExtra("uid", 0));
	}

	@Test
	public void job12SettingsStartAndStopServicesOnClose() {
		ProfileActivity page = open(App.newEmail(), "settings");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the services the profile started, so the checks below see only those caused by
		// the settings screen.
		while (app.getNextStartedService() != null) {
		}
		App.click(page, R.id.sheZhiRelativeLayout);
		Intent settings = shadowOf(page).getNextStartedActivity();
		ActivityController<PushPreferenceActivity> c = Robolectric.buildActivity(PushPreferenceActivity.class, settings).setup();
		toggle(c.get(), "接收推送消息");
		// The assertions follow destroy. Turning push off stops PushService and starts MapService.
		// In the second round, push is turned back on and location off, which starts PushService
		// and stops MapService.
		c.pause().stop().destroy();
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(MapService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		c = Robolectric.buildActivity(PushPreferenceActivity.class, settings).setup();
		toggle(c.get(), "接收推送消息");
		toggle(c.get(), "开启定位");
		c.pause().stop().destroy();
		assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(MapService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	/** Taps the settings row with that title. */
	private static void toggle(PushPreferenceActivity page, String title) {
		ListView list = page.getListView();
		// Rows are matched when their text starts with the title. Only rows that have a child view
		// are checked, and a title with no match fails the test.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row != null && App.texts(row).startsWith(title)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				App.idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}
}
