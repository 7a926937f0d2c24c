/*
 * Shows a radar: a compass image with a red dot for each AR content item, rotated by the heading,
 * under a fixed sector overlay. radarShow copies the compass bitmap, maps each item's OpenGL x and
 * z through coordinateMap, draws the dots that fall inside the far radius, rotates the result and
 * sets it on the lower of two centred 120 dp image views. Every call allocates new bitmaps.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RadarInAR extends RelativeLayout {

	private ImageView compassImageView;
	private ImageView angleImageView;

	private float radarWidth;
	private float radarHeight;
	private float radarCenterX;
	private float radarCenterY;

	private Paint paint;

	// openGL to radar scale
	private float scale;
	private float offset;

	private Bitmap compassBitmap;
	private Bitmap angleBitmap;

	public float radarNearPoint;
	public float radarFarPoint;
	/**
	 * Radius of each drawn dot; it is subtracted twice from the far radius so a dot on the edge
	 * stays inside the ring.
	 */
	public float pointRadis;

	private Canvas compassCanvas;

	private Resources resources;

	public RadarInAR(Context context) {
		this(context, null);
	}

	// A view inflated from a layout is set up like one built in code.
	public RadarInAR(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadarInAR(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resources = context.getResources();
		pointRadis = ConstantClass.dp2px(context, 1);
		radarNearPoint = ConstantClass.dp2px(context, 2);
		radarFarPoint = ConstantClass.dp2px(context, 50) - pointRadis * 2;
		// With offset below, OpenGL distances 1 to 25 map onto near to far; e.g. near 2 and far 98
		// give scale 4 and offset -2, so 1 maps to 2 and 25 maps to 98.
		scale = (radarFarPoint - radarNearPoint) / 24;
		// openGL 1 to radar nearPoint
		offset = radarNearPoint - scale * 1;

		angleImageView = new ImageView(context);
		compassImageView = new ImageView(context);

		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lParams.width = ConstantClass.dp2px(context, 120);
		lParams.height = ConstantClass.dp2px(context, 120);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(compassImageView, lParams);
		addView(angleImageView, lParams);

		angleBitmap = BitmapFactory.decodeResource(resources, R.drawable.shan);
		compassBitmap = BitmapFactory.decodeResource(resources, R.drawable.yuan);

		// The dot canvas takes its size from the compass image, so dots line up with it and the
		// centre is half of each side.
		radarWidth = compassBitmap.getWidth();
		radarHeight = compassBitmap.getHeight();
		radarCenterX = radarWidth / 2;
		radarCenterY = radarHeight / 2;

		paint = new Paint();
		paint.setARGB(255, 255, 0, 0);
		paint.setStyle(Style.FILL);
	}

	private Bitmap setPointsInCompass(ArrayList<ARcontentView> contentViews) {

		Bitmap bitmap = Bitmap.createBitmap((int) radarWidth,
				(int) radarHeight, Config.ARGB_8888);

		compassCanvas = new Canvas(bitmap);
		compassCanvas.drawBitmap(compassBitmap, 0, 0, null);

		// draw ar points in compass; the openGL x and z axes are swapped on the radar
		for (ARcontentView view : contentViews) {

			float x, z, xDraw, yDraw;
			x = coordinateMap(view.openglX);
			z = coordinateMap(view.openglZ);
			// The OpenGL z value moves a dot horizontally and x moves it vertically.
			xDraw = radarCenterX + z;
			yDraw = radarCenterY + x;
			// only points within the radar range are drawn
			if (Math.pow(x, 2) + Math.pow(z, 2) <= Math.pow(radarFarPoint, 2))
				compassCanvas.drawCircle(xDraw, yDraw, pointRadis, paint);

		}

		compassCanvas.save(Canvas.ALL_SAVE_FLAG);
		compassCanvas.restore();

		return bitmap;
	}

	private float coordinateMap(double openGlValue) {
		// signum keeps the offset on the same side as the value, so negative coordinates mirror
		// positive ones and zero maps to zero.
		return (float) (scale * openGlValue + Math.signum(openGlValue) * offset);
	}

	private Bitmap bitmapRotate(Bitmap bitmap, float angle) {
		Matrix matrix = new Matrix();
		// rotate around the bitmap center
		matrix.setRotate(-(90+angle), bitmap.getWidth() / 2,bitmap.getHeight() / 2);
		// For angles that are not multiples of 90 the output grows to fit the rotated corners; the
		// CENTER scale type shows it unscaled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public void radarShow(ArrayList<ARcontentView> contentViews,
			float angle) {
		Bitmap bitmapPoint = setPointsInCompass(contentViews);
		Bitmap newBitmap = bitmapRotate(bitmapPoint, angle);
		// The unrotated copy is recycled once the rotated bitmap exists, since only the rotated
		// one is displayed.
		bitmapPoint.recycle();

		compassImageView.setImageBitmap(newBitmap);
		compassImageView.setScaleType(ImageView.ScaleType.CENTER);
		angleImageView.setImageBitmap(angleBitmap);
		angleImageView.setScaleType(ImageView.ScaleType.CENTER);
	}
}
