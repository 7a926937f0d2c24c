/*
 * Loads an image file into rawBitmap, lets the user rotate it or apply one of eighteen styles from
 * a horizontal gallery, and writes the shown bitmap back to the same file when done. rawBitmap
 * holds the unfiltered source and currentBitmap holds the shown image. Each filter reads
 * rawBitmap, so a new style replaces the old one instead of stacking on it, while a rotation is
 * applied to both bitmaps. Filtering runs off the main thread in StyleChange while holding the
 * activity lock, which onDestroy also takes before it recycles the bitmaps.
 */
package com.cyvenor.hupoz.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.Ragnarok.BitmapFilter;

import java.util.HashMap;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.MyGallery;
import cyvenor.hupoz.R;

public class FilterPage extends Activity {
	private MyGallery gallery;
	private View selectView;
	private ImageView photoImageView;
	private ImageButton doneImageButton;
	private ImageButton clockwiseImageButton;
	private HashMap<Integer, String> nameMap;
	private HashMap<Integer, Integer> iconMap;
	private HashMap<Integer, Integer> methodMap;
	private String fileUri;
	private Bitmap rawBitmap;
	private Bitmap currentBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_page_layout);
		// Must run before getDataFromIntent, which puts the decoded bitmap into photoImageView.
		resourseMap();
		getDataFromIntent();
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();

		// Both checks are needed because currentBitmap can be the same object as rawBitmap. Once
		// the first recycle runs, isRecycled() skips the second. The lock waits for a filter still
		// reading rawBitmap (StyleChange.doInBackground).
		if(rawBitmap!=null && !rawBitmap.isRecycled()){
			rawBitmap.recycle();
		}

		if(currentBitmap!=null && !currentBitmap.isRecycled()){
			currentBitmap.recycle();
		}
	}

	private void getDataFromIntent(){
		Intent intent = getIntent();

		if(intent!=null){
			fileUri = intent.getStringExtra("fileUri");

			if(fileUri!=null){
				// The file path is the base directory joined with the passed name; a failed decode
				// leaves rawBitmap null.
				rawBitmap = BitmapFactory.decodeFile(ConstantClass.IMAGE_BASE_PATH+fileUri);
			}

			if(rawBitmap!=null){
				photoImageView.setImageBitmap(rawBitmap);
				// currentBitmap shares the raw object until a rotation or filter replaces it.
				currentBitmap = rawBitmap;				
			}else{
				// A missing extra and an undecodable file both end the screen with
				// RESULT_CANCELED.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

		}else{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private void resourseMap(){
		photoImageView = (ImageView)findViewById(R.id.imageView);
		gallery = (MyGallery)findViewById(R.id.gallery);		
		clockwiseImageButton = (ImageButton)findViewById(R.id.clockwizeImageButton);
		doneImageButton = (ImageButton)findViewById(R.id.doneImageButton);

		nameMap = new HashMap<Integer, String>();
		iconMap = new HashMap<Integer, Integer>();
		methodMap = new HashMap<Integer, Integer>();

		fillMaps();
		gallery.setAdapter(new GalleryAdapter(this));

		clockwiseImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(currentBitmap != null){
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					Bitmap newBitmap = 
							Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, false);

					// When currentBitmap still shares the raw object it must stay alive here,
					// because the block below rotates rawBitmap and only then recycles it.
					if(currentBitmap != rawBitmap){
						currentBitmap.recycle();
					}

					photoImageView.setImageBitmap(newBitmap);

					//该新图片就是当前图片
					currentBitmap = newBitmap;
				}

				//对原图也进行旋转
				if(rawBitmap != null){
					// Rotating the source as well keeps later filters in the same orientation as
					// the image on screen.
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					Bitmap newBitmap = 
							Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, false);

					// The old source is recycled only after the rotated copy exists.
					rawBitmap.recycle();
					rawBitmap = newBitmap;
				}
			}
		});

		doneImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				//重写文件内容
				ConstantClass.saveBitmapToSd(fileUri, currentBitmap, 40);
				
				// The result carries the same file name that was passed in, since the edited image
				// was written over that file.
				Intent intent = new Intent();
				intent.putExtra("fileUri", fileUri);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		//设置事件
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long arg3) {
				// On the first tap there is no earlier highlight to clear; after that, the
				// previous item's background is set back to black before the new one turns blue.
				if(selectView == null){
					selectView = view;
					ImageView tmpImageView = 
							(ImageView) selectView.findViewById(R.id.imageView);
					tmpImageView.setBackgroundColor(Color.BLUE);
				}else{

					ImageView tmpImageView = 
							(ImageView) selectView.findViewById(R.id.imageView);
					tmpImageView.setBackgroundColor(Color.BLACK);

					selectView = view;
					tmpImageView = 
							(ImageView) selectView.findViewById(R.id.imageView);
					tmpImageView.setBackgroundColor(Color.BLUE);

				}

				// Each tap starts a new task for the tapped gallery position.
				StyleChange styleChange = 
						new StyleChange(position);

				styleChange.execute();
			}
		});
	}

	private void fillMaps(){

		//方法
		methodMap.put(0, 0);
		methodMap.put(1, 1);
		methodMap.put(2, 2);
		methodMap.put(4, 4);
		methodMap.put(5, 5);
		methodMap.put(6, 6);
		methodMap.put(7, 7);
		methodMap.put(8, 8);
		methodMap.put(9, 9);
		methodMap.put(10, 10);
		methodMap.put(12, 12);
		methodMap.put(13, 13);
		methodMap.put(14, 14);
		methodMap.put(15, 15);
		methodMap.put(16, 16);
		methodMap.put(17, 17);
		// Gallery positions 0 to 17 are all keys, and all but two map to the same filter number;
		// for example, tapping position 3 calls BitmapFilter.changeStyle with 18, and position 11
		// calls it with 19.
		methodMap.put(3, 18);
		methodMap.put(11, 19);

		nameMap.put(0, "原图");
		nameMap.put(1, "黑白");
		nameMap.put(2, "浮雕");
		nameMap.put(4, "油画");
		nameMap.put(5, "霓虹灯");
		nameMap.put(6, "电视");
		nameMap.put(7, "反色");
		nameMap.put(8, "版画");
		nameMap.put(9, "怀旧");
		nameMap.put(10, "锐化");
		nameMap.put(12, "春");
		nameMap.put(13, "夏");
		nameMap.put(14, "秋");
		nameMap.put(15, "冬");
		nameMap.put(16, "阿凡达");
		nameMap.put(17, "熔火之心");
		nameMap.put(3, "时光");
		nameMap.put(11, "印象");

		iconMap.put(0, R.drawable.filter_toy);
		iconMap.put(1, R.drawable.hei_bai);
		iconMap.put(2, R.drawable.fu_diao);
		iconMap.put(4, R.drawable.youhua);
		iconMap.put(5, R.drawable.ni_hong_deng);
		iconMap.put(6, R.drawable.dian_shi);
		iconMap.put(7, R.drawable.fan_se);
		iconMap.put(8, R.drawable.ban_hua);
		iconMap.put(9, R.drawable.huai_jiu);
		iconMap.put(10, R.drawable.rui_hua);
		iconMap.put(12, R.drawable.chun);
		iconMap.put(13, R.drawable.xia);
		iconMap.put(14, R.drawable.qiu);
		iconMap.put(15, R.drawable.dong);
		iconMap.put(16, R.drawable.a_fan_da);
		iconMap.put(17, R.drawable.rong_huo_zhi_xin);
		iconMap.put(3, R.drawable.shi_guang);
		iconMap.put(11, R.drawable.yin_xiang);
	}

	/**
	 * Supplies one label and icon per gallery position, both looked up by position, and inflates a
	 * new item view on every call.
	 */
	class GalleryAdapter extends BaseAdapter{
		private Context context;
		private View view;
		private TextView textView;
		private ImageView imageView;

		public GalleryAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// Eighteen items, one for each key 0 to 17, so every position has a name and an icon.
			return methodMap.size();
		}

		@Override
		public Object getItem(int position) {
			return nameMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = LayoutInflater.from(context).inflate(R.layout.gallery_content_layout, null);
			textView = (TextView)view.findViewById(R.id.textView);
			imageView = (ImageView)view.findViewById(R.id.imageView);

			textView.setText(nameMap.get(position));
			imageView.setImageResource(iconMap.get(position));

			return view;
		}
	}

	class StyleChange extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;
		private int index;

		public StyleChange(int index){
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(FilterPage.this);
			progressDialog.setMessage("正在处理...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Holds the same lock as onDestroy, so the source cannot be recycled while a filter is
			// reading it.
			synchronized (FilterPage.this) {
				if (!rawBitmap.isRecycled()) {// 页面已关闭时不再处理
					// The filter output becomes the new shown bitmap, which the done button saves
					// and the rotate button turns.
					currentBitmap = BitmapFilter.changeStyle(rawBitmap, methodMap.get(index));
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog was made non-cancelable, so this dismissal is the only thing that closes
			// it.
			progressDialog.dismiss();
			progressDialog = null;
			
			// Skipped when the task found the page already closed and currentBitmap was never set.
			if(currentBitmap != null){
				photoImageView.setImageBitmap(currentBitmap);
			}
			
			super.onPostExecute(result);
		}

	}
}
