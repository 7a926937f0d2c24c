/*
 * Adds no behaviour of its own: its single constructor hands the inflation context and attributes
 * straight to MyGallery.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.util.AttributeSet;

import cyvenor.hupoz.MyGallery;

/*
 * 全屏浏览图片的Gallery，每次滑动只翻一张
 */
public class GalleryBrowser extends MyGallery {

	public GalleryBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
