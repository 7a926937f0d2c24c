/*
 * Lets the user draw red strokes over a picture whose path comes in the intent extra filePath,
 * then saves the result as a JPEG. The activity receives touches and extends the public Path of
 * GraffitiView, which repaints the picture and strokes. The return button saves the view's drawing
 * cache under hupoz/image on external storage and hands back the new path with a result code. The
 * redo button replaces the path, removing every stroke.
 */
package cyvenor.hupoz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraffitiActivity extends Activity {

	private Button returnButton = null;
	private Button againButton = null;
	private GraffitiView graffitiView = null;
	private String filePath = null;
	private Bitmap bitmap = null;
	private Bitmap finalBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graffitilayout);

		graffitiView = (GraffitiView) findViewById(R.id.graffitiView1);
		// Without the cache enabled, getDrawingCache would not give the rendered picture with its
		// strokes.
		graffitiView.setDrawingCacheEnabled(true);
		Intent intent = getIntent();
		// The starting intent must carry extras, since getExtras is called on it directly.
		filePath = intent.getExtras().getString("filePath");
		if (filePath != null) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		bitmap = ConstantClass.bitmapAdapt(bitmap);
		graffitiView.bitmap = bitmap;
		returnButton = (Button) findViewById(R.id.button1);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is named after the current time in milliseconds, for example 12345.jpg.
				String finalImageString = String.valueOf(System
						.currentTimeMillis()) + ".jpg";
				File fileDirFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/hupoz/image");
				File finalFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/hupoz/image", finalImageString);
				// A failure to create the folder is only logged. Saving then fails in the try
				// below and reports a cancelled result.
				if (!fileDirFile.exists()) {
					try {
						fileDirFile.mkdirs();
					} catch (SecurityException e) {
						Log.v("文件夹建立", e.getMessage());
					}
				}
				try {
					finalFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The path is returned with either result code, even when nothing was written to
				// it.
				String finalPath = finalFile.getAbsolutePath();
				finalBitmap = graffitiView.getDrawingCache();
				// Crops the cache to the picture size, the same area GraffitiView clips its
				// drawing to (as far as the picture is shown in the view).
				finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0,
						Math.min(bitmap.getWidth(), finalBitmap.getWidth()), Math.min(bitmap.getHeight(), finalBitmap.getHeight()));
				// A picture that could not be saved is handed back as cancelled.
				int resultCode = Activity.RESULT_OK;
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							finalFile);
					if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream)) {
						resultCode = Activity.RESULT_CANCELED;
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					Log.v("涂鸦保存", e.getMessage());
					resultCode = Activity.RESULT_CANCELED;
				} catch (IOException e) {
					Log.v("涂鸦保存", e.getMessage());
					resultCode = Activity.RESULT_CANCELED;
				}

				Intent intent = new Intent();
				intent.putExtra("filePath", finalPath);
				GraffitiActivity.this.setResult(resultCode, intent);
				GraffitiActivity.this.finish();
			}
		});

		againButton = (Button) findViewById(R.id.button2);
		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new empty Path drops all strokes, and invalidate repaints the picture alone.
				graffitiView.path = new Path();
				graffitiView.invalidate();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press starts a new subpath at the touch point, and each move adds a straight segment
		// to it. Any other action goes to the default handling, which returns its own result.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			graffitiView.path.moveTo(x, y);
			graffitiView.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			graffitiView.path.lineTo(x, y);
			graffitiView.invalidate();
		} else
			return super.onTouchEvent(event);

		return true;
	}
}
