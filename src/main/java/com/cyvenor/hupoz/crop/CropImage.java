/*
 * Decodes the file named by the image-path extra and shows it in a CropView with a centred square
 * box the user can drag. On save, the boxed area is written back over that same file as JPEG. The
 * box is kept in bitmap pixels, so saving copies it straight out of the decoded bitmap; the view
 * only converts between screen and bitmap units with one fit-to-view scale. A missing path, an
 * undecodable file, the discard button or a write failure each end with RESULT_CANCELED.
 */
package com.cyvenor.hupoz.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.FileOutputStream;
import java.io.IOException;

import cyvenor.hupoz.R;

/**
 * 裁剪页面：把image-path的图片裁成正方形，缩放到outputX*outputY后以JPEG写回image-path。
 */
public class CropImage extends Activity {

	private String imagePath;
	private int outputX;
	private int outputY;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		imagePath = getIntent().getStringExtra("image-path");
		// 0 for either size, which is also the default when the extra is absent, means the crop is
		// saved at its own size.
		outputX = getIntent().getIntExtra("outputX", 0);
		outputY = getIntent().getIntExtra("outputY", 0);

		if (imagePath != null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		// Finishing before the views are set up leaves bitmap null, so onDestroy recycles nothing.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		cropView = (CropView) findViewById(R.id.image);
		cropView.setImageBitmap(bitmap);

		findViewById(R.id.discard).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	private void saveCrop() {
		Rect rect = cropView.getCropRect();
		// Example: an 800x600 image starts with the box at (100,0)-(700,600), giving a 600x600
		// crop.
		Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
		if (outputX > 0 && outputY > 0) {
			// With outputX and outputY both 200, that crop is scaled to 200x200 with filtering.
			croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, outputX, outputY, true);
		}
		try {
			// Opening the stream truncates the source file, so the original image is replaced by
			// the crop.
			FileOutputStream out = new FileOutputStream(imagePath);
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// RESULT_OK is set only after the stream has closed without error.
			setResult(RESULT_OK);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the decoded pixels when the screen goes away; the view holds the same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 显示图片和正方形裁剪框，拖动可移动裁剪框。cropRect为图片坐标。
	 */
	public static class CropView extends View {

		private Bitmap bitmap;
		/**
		 * A square in bitmap pixels, kept inside the bitmap; setImageBitmap fixes its size, and
		 * dragging only moves it.
		 */
		private Rect cropRect = new Rect();
		private Paint boxPaint = new Paint();
		private Paint shadePaint = new Paint();
		private float lastX;
		private float lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			boxPaint.setStyle(Paint.Style.STROKE);
			boxPaint.setColor(0xFFFFFFFF);
			shadePaint.setColor(0x99000000);
		}

		public void setImageBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int side = Math.min(width, height);
			// Largest centred square: for a 600x800 image the side is 600 and the box spans
			// (0,100)-(600,700).
			cropRect.set((width - side) / 2, (height - side) / 2, (width - side) / 2 + side, (height - side) / 2 + side);
			invalidate();
		}

		public Rect getCropRect() {
			// Returns the live rect, not a copy, so later drags change what the caller holds.
			return cropRect;
		}

		private float getScale() {
			// Fits the whole bitmap in the view: an 800x600 bitmap in a 1080x1500 view gets
			// min(1.35, 2.5) = 1.35.
			return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			float scale = getScale();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			canvas.save();
			// Centres the scaled image. After the scale below, all drawing happens in bitmap
			// pixels, so cropRect is drawn as stored.
			canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			// Four shade strips: full width above and below the box, then left and right of it
			// between its top and bottom, so no area is darkened twice.
			canvas.drawRect(0, 0, width, cropRect.top, shadePaint);
			canvas.drawRect(0, cropRect.bottom, width, height, shadePaint);
			canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
			canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, shadePaint);
			// Dividing by the scale keeps the outline about 3 screen pixels wide.
			boxPaint.setStrokeWidth(3 / scale);
			canvas.drawRect(cropRect, boxPaint);
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				// Returning true on down is what lets the move events arrive.
				return true;
			case MotionEvent.ACTION_MOVE:
				float scale = getScale();
				// Converts the finger's screen travel to bitmap pixels: at scale 1.35, a 27 px
				// drag moves the box 20 px.
				int left = cropRect.left + Math.round((event.getX() - lastX) / scale);
				int top = cropRect.top + Math.round((event.getY() - lastY) / scale);
				// Clamps the box inside the bitmap: for 800x600 with a 600 box, left is limited to
				// 0..200 and top stays 0.
				left = Math.max(0, Math.min(left, bitmap.getWidth() - cropRect.width()));
				top = Math.max(0, Math.min(top, bitmap.getHeight() - cropRect.height()));
				cropRect.offsetTo(left, top);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			}
			return true;
		}
	}
}
