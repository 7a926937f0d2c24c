// Stand-in for the Umeng SNS SDK: sign-in and sharing kept on the device instead of sent to Sina, Tencent or Renren.
package com.umeng.api.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.api.exp.UMSNSException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSnsService {
	// authorisations and nicknames live in this preferences file: keys "<SHARE_TO>_uid" and "<SHARE_TO>_nickname"
	public static final String PREFS_NAME = "umeng_sns";

	// every post that update() accepted, oldest first
	public static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<Shared>());

	public enum SHARE_TO {
		SINA, TENC, RENR
	}

	public enum RETURN_STATUS {
		UPDATED, NETWORK_UNAVAILABLE
	}

	public interface OauthCallbackListener {
		void onComplete(Bundle value, SHARE_TO platform);

		void onError(UMSNSException e, SHARE_TO platform);
	}

	public static class Shared {
		public final SHARE_TO platform;
		public final String text;
		// JPEG bytes, or null for a text-only post
		public final byte[] image;

		Shared(SHARE_TO platform, String text, byte[] image) {
			this.platform = platform;
			this.text = text;
			this.image = image;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isAuthorized(Context context, SHARE_TO platform) {
		return prefs(context).contains(platform + "_uid");
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.SINA, "新浪微博用户", listener);
	}

	public static void oauthTenc(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.TENC, "腾讯微博用户", listener);
	}

	public static void oauthRenr(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.RENR, "人人网用户", listener);
	}

	private static void oauth(Context context, SHARE_TO platform, String nickname, OauthCallbackListener listener) {
		String uid = String.valueOf(Math.abs((platform + nickname).hashCode()));
		prefs(context).edit().putString(platform + "_uid", uid).putString(platform + "_nickname", nickname).commit();
		Bundle value = new Bundle();
		value.putString("uid", uid);
		if (listener != null) {
			listener.onComplete(value, platform);
		}
	}

	public static String getUserNickname(Context context, SHARE_TO platform) throws UMSNSException {
		if (!isAuthorized(context, platform)) {
			throw new UMSNSException("未授权");
		}
		return prefs(context).getString(platform + "_nickname", "");
	}

	public static void writeOffAccount(Context context, SHARE_TO platform) {
		prefs(context).edit().remove(platform + "_uid").remove(platform + "_nickname").commit();
	}

	public static RETURN_STATUS update(Context context, SHARE_TO platform, String text) throws UMSNSException {
		return update(context, platform, text, null);
	}

	public static RETURN_STATUS update(Context context, SHARE_TO platform, String text, byte[] image)
			throws UMSNSException {
		if (!isAuthorized(context, platform)) {
			throw new UMSNSException("未授权");
		}
		SHARED.add(new Shared(platform, text, image));
		return RETURN_STATUS.UPDATED;
	}
}
