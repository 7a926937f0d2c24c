/*
 * Shows a list of image URLs from the intent in a GalleryBrowser, starting at a chosen index, with
 * a position/total counter. With more than one URL, the adapter reports Integer.MAX_VALUE items
 * and maps each position modulo the list size, so scrolling wraps around. The starting selection
 * is pushed far into that range so the user can also scroll backwards. Images come from
 * ConstantClass's memory cache or, on a miss, are requested through an ImageDownLoader that
 * onDestroy closes.
 */
package com.cyvenor.hupoz.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenor.hupoz.constant.GalleryBrowser;
import com.cyvenor.hupoz.constant.ImageDownLoader;

import java.util.ArrayList;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.R;

public class GalleryBrowserActivity extends Activity {
	private GalleryBrowser galleryBrowser;

	private ImageDownLoader imageDownLoader;

	private ArrayList<String> avatarUrls;
	private int avatarSelectIndex;
	private TextView numTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The downloader is created before the adapter can request images, and the intent data is
		// read before any view uses avatarUrls.
		initParams();
		getDataFromIntent();
		setContentView(R.layout.gallery_browser_activity);
		resourseMap();

		galleryBrowser.setAdapter(new GalleryAdapter(getApplicationContext()));
		// start far into the endless list so the user can scroll both ways
		if(avatarUrls.size()>1){
			// With 3 URLs and index 1, the selection is 30001, and 30001 % 3 gives back 1.
			galleryBrowser.setSelection(avatarUrls.size() * 10000 + avatarSelectIndex);			
		}else{
			galleryBrowser.setSelection(avatarSelectIndex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(imageDownLoader!=null){
			imageDownLoader.closeImageDownLoader();
		}
	}



	private void initParams(){
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
	}

	private void resourseMap(){
		galleryBrowser = (GalleryBrowser)findViewById(R.id.galleryBrowser);
		numTextView = (TextView)findViewById(R.id.numTextView);
		
		galleryBrowser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 30001 with 3 URLs displays "2/3".
				numTextView.setText(String.valueOf(position%avatarUrls.size() + 1) + "/" + avatarUrls.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	private void getDataFromIntent(){
		Intent intent = getIntent();
		if(intent!=null){
			avatarUrls = 
					intent.getStringArrayListExtra("avatarUrls");

			avatarSelectIndex = 
					intent.getIntExtra("avatarSelectIndex", -1);

			// -1 is the default for a missing extra, so an absent index cancels the screen.
			if(avatarSelectIndex == -1){
				setResult(RESULT_CANCELED);
				finish();
			}
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	class GalleryAdapter extends BaseAdapter{
		private Context context;
		private int truePosition;

		public GalleryAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// One or zero URLs gives the real count, with no wrapping.
			return avatarUrls.size()>1?Integer.MAX_VALUE:avatarUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return avatarUrls.size()>1?avatarUrls.get(position%avatarUrls.size()):avatarUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			this.truePosition = position;
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so only their image is replaced.
			if(convertView == null){
				convertView = LayoutInflater
						.from(context).inflate(R.layout.gallery_browser_item, null);
			}

			int realPosition;

			if(avatarUrls.size()>1){
				realPosition = 
						position%avatarUrls.size();
			}else{
				realPosition = 
						position;
			}

			ImageView imageView = (ImageView)convertView.findViewById(R.id.avatarImageView);

			Bitmap bitmap = 
					ConstantClass.getBitmapFromMemCache(avatarUrls.get(realPosition));

			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}else{
				if(imageDownLoader!=null){
					// A cache miss both registers the view for this URL and starts loading it.
					imageDownLoader
					.addNewMission(imageView, avatarUrls.get(realPosition));
					imageDownLoader.loadImage(avatarUrls.get(realPosition), 
							imageView);
				}
			}

			return convertView;
		}
	}
}
