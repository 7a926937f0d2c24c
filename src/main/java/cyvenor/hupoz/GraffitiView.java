/*
 * Draws the picture given in bitmap at its natural size from the top-left corner, then strokes
 * path over it. The drawing is clipped to the picture's width and height, so strokes outside the
 * picture do not show. All three constructors set the same paint: red, stroke style, width 5,
 * anti-aliased. That paint is used for both the picture and the path.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GraffitiView extends View {

	private int viewWidth = 0;
	private int viewHeight = 0;
	public Bitmap bitmap = null;
	public Bitmap backBitmap = null;
	public Paint paint = new Paint();
	public Path path = new Path();
	public Canvas canvas;

	public GraffitiView(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
	}

	public GraffitiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
	}

	public GraffitiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			Bitmap bM = null;
			bM = bitmap;
			// Records the picture's size each draw, for example 800 by 600, to build the clip
			// rectangle below.
			viewWidth = bM.getWidth();
			viewHeight = bM.getHeight();
			Matrix m = new Matrix();
			// A scale of 1 leaves the matrix as identity, so the picture is not resized or moved.
			m.postScale(1.0F, 1.0F);
			canvas.drawBitmap(bM, m, paint);
			// The clip comes after the picture is drawn, so it limits only the path to the
			// picture's area.
			canvas.clipRect(new Rect(0, 0, viewWidth, viewHeight));
		}
		if (path != null) {
			canvas.drawPath(path, paint);
			canvas.save();
			canvas.restore();
		}
	}
}
