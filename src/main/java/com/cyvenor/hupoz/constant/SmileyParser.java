/*
 * Pairs the face_text strings, by index, with the drawables of two emotion pages: 90 on the first
 * and 20 on the second. From that table it builds a regex alternation of every code, the item
 * lists for the two panel pages, and image spans sized in dp. Callers must run init before
 * getInstance, and each init builds a fresh instance, dropping any page index set on the old one.
 * addSmileySpans renders codes already present in text, and insertEmotionIcon writes a code with
 * its image into an EditText.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cyvenor.hupoz.R;

/**
 * 表情解析: 文本中的表情代码(如"[微笑]", 见R.array.face_text)与表情图片互换
 */
public class SmileyParser {

	/**
	 * Null until init runs; replaced rather than reused on each init.
	 */
	private static SmileyParser sInstance;

	//第一页表情
	private static final int[] EMOTION_PAGE0 = {
		R.drawable.e1_1, R.drawable.e1_2, R.drawable.e1_3, R.drawable.e1_4, R.drawable.e1_5,
		R.drawable.e1_6, R.drawable.e1_7, R.drawable.e1_8, R.drawable.e1_9, R.drawable.e1_10,
		R.drawable.e1_11, R.drawable.e1_12, R.drawable.e1_13, R.drawable.e1_14, R.drawable.e1_15,
		R.drawable.e1_16, R.drawable.e1_17, R.drawable.e1_18, R.drawable.e1_19, R.drawable.e1_20,
		R.drawable.e1_21, R.drawable.e1_22, R.drawable.e1_23, R.drawable.e1_24, R.drawable.e1_25,
		R.drawable.e1_26, R.drawable.e1_27, R.drawable.e1_28, R.drawable.e1_29, R.drawable.e1_30,
		R.drawable.e1_31, R.drawable.e1_32, R.drawable.e1_33, R.drawable.e1_34, R.drawable.e1_35,
		R.drawable.e1_36, R.drawable.e1_37, R.drawable.e1_38, R.drawable.e1_39, R.drawable.e1_40,
		R.drawable.e1_41, R.drawable.e1_42, R.drawable.e1_43, R.drawable.e1_44, R.drawable.e1_45,
		R.drawable.e1_46, R.drawable.e1_47, R.drawable.e1_48, R.drawable.e1_49, R.drawable.e1_50,
		R.drawable.e1_51, R.drawable.e1_52, R.drawable.e1_53, R.drawable.e1_54, R.drawable.e1_55,
		R.drawable.e1_56, R.drawable.e1_57, R.drawable.e1_58, R.drawable.e1_59, R.drawable.e1_60,
		R.drawable.e1_61, R.drawable.e1_62, R.drawable.e1_63, R.drawable.e1_64, R.drawable.e1_65,
		R.drawable.e1_66, R.drawable.e1_67, R.drawable.e1_68, R.drawable.e1_69, R.drawable.e1_70,
		R.drawable.e1_71, R.drawable.e1_72, R.drawable.e1_73, R.drawable.e1_74, R.drawable.e1_75,
		R.drawable.e1_76, R.drawable.e1_77, R.drawable.e1_78, R.drawable.e1_79, R.drawable.e1_80,
		R.drawable.e1_81, R.drawable.e1_82, R.drawable.e1_83, R.drawable.e1_84, R.drawable.e1_85,
		R.drawable.e1_86, R.drawable.e1_87, R.drawable.e1_88, R.drawable.e1_89, R.drawable.e1_90
	};
	//第二页表情, 下标从90开始
	private static final int[] EMOTION_PAGE1 = {
		R.drawable.e2_1, R.drawable.e2_2, R.drawable.e2_3, R.drawable.e2_4, R.drawable.e2_5,
		R.drawable.e2_6, R.drawable.e2_7, R.drawable.e2_8, R.drawable.e2_9, R.drawable.e2_10,
		R.drawable.e2_11, R.drawable.e2_12, R.drawable.e2_13, R.drawable.e2_14, R.drawable.e2_15,
		R.drawable.e2_16, R.drawable.e2_17, R.drawable.e2_18, R.drawable.e2_19, R.drawable.e2_20
	};

	/**
	 * The application context, so the shared instance does not hold on to an activity.
	 */
	private Context mContext;
	private String[] mSmileyTexts;
	private HashMap<String, Integer> mSmileyToRes;
	private Pattern mPattern;

	//当前表情页在全部表情中的起始下标(0或90)
	public int baseIndexOfEmotion = 0;
	//表情面板用的数据, key为"emotionIcon"
	public ArrayList<HashMap<String, Object>> itemsList0;
	public ArrayList<HashMap<String, Object>> itemsList1;

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}

	/**
	 * Returns null if init has not run yet.
	 */
	public static SmileyParser getInstance() {
		return sInstance;
	}

	private SmileyParser(Context context) {
		mContext = context.getApplicationContext();
		mSmileyTexts = mContext.getResources().getStringArray(R.array.face_text);
		// Concatenation gives one index space: 0 to 89 for the first page and 90 to 109 for the
		// second.
		int[] resIds = new int[EMOTION_PAGE0.length + EMOTION_PAGE1.length];
		System.arraycopy(EMOTION_PAGE0, 0, resIds, 0, EMOTION_PAGE0.length);
		System.arraycopy(EMOTION_PAGE1, 0, resIds, EMOTION_PAGE0.length, EMOTION_PAGE1.length);

		// Text and drawables pair only up to the shorter array; extra entries on either side are
		// ignored.
		int count = Math.min(mSmileyTexts.length, resIds.length);
		mSmileyToRes = new HashMap<String, Integer>();
		StringBuilder patternString = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// A code that appears twice in face_text keeps the drawable of its last occurrence.
			mSmileyToRes.put(mSmileyTexts[i], resIds[i]);
			if (i > 0)
				patternString.append('|');
			// Quoting makes brackets and other regex characters in a code match literally. Within
			// the alternation, an earlier code wins over a later one that starts at the same
			// place.
			patternString.append(Pattern.quote(mSmileyTexts[i]));
		}
		mPattern = Pattern.compile(patternString.toString());

		// Example: 110 paired codes give 90 items on the first page and 20 on the second; with 95
		// the second page gets 5, and with 90 or fewer it is empty.
		itemsList0 = buildItems(resIds, 0, Math.min(count, EMOTION_PAGE0.length));
		itemsList1 = buildItems(resIds, EMOTION_PAGE0.length, count);
	}

	private ArrayList<HashMap<String, Object>> buildItems(int[] resIds, int from, int to) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = from; i < to; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// "emotionIcon" is the key the activities' SimpleAdapters bind to emotionImageView.
			map.put("emotionIcon", resIds[i]);
			items.add(map);
		}
		return items;
	}

	private ImageSpan getImageSpan(int resId, int sizeDp) {
		Drawable drawable = mContext.getResources().getDrawable(resId);
		// Converts dp to px with rounding: 24 dp gives 36 px at density 1.5 and 48 px at 2.0.
		int size = (int) (sizeDp * mContext.getResources().getDisplayMetrics().density + 0.5f);
		drawable.setBounds(0, 0, size, size);
		// ALIGN_BOTTOM lines the image up with the bottom of the text line.
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * 把文本中的表情代码换成表情图片, 保留原有的span
	 * @param sizeDp 表情大小(dp)
	 */
	public CharSequence addSmileySpans(CharSequence text, int sizeDp) {
		if (text == null)
			return null;
		// Copying into a builder keeps existing spans such as links; the image spans are added on
		// top of them.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Each matched code gets its own drawable and span, covering exactly the code's
			// characters.
			builder.setSpan(getImageSpan(mSmileyToRes.get(matcher.group()), sizeDp), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 在光标处插入表情面板当前页第position个表情
	 */
	public void insertEmotionIcon(int position, EditText editText, int sizeDp) {
		// Example: with baseIndexOfEmotion 90, position 3 maps to index 93, the fourth code of the
		// second page.
		int index = baseIndexOfEmotion + position;
		String smileyText = mSmileyTexts[index];
		SpannableString spannableString = new SpannableString(smileyText);
		spannableString.setSpan(getImageSpan(mSmileyToRes.get(smileyText), sizeDp), 0, smileyText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable editable = editText.getText();
		// With no selection the positions are -1, which is clamped to 0, so the code goes at the
		// start.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// Replacing the range overwrites any selected text; min and max order a selection dragged
		// backwards, so 5..2 becomes 2..5.
		editable.replace(Math.min(start, end), Math.max(start, end), spannableString);
	}
}
