/*
 * Binds list rows by hand instead of through SimpleAdapter's own binding: for each index i, the
 * value under key from[i] in the row's map goes to the view with id to[i]. Image views accept a
 * Bitmap or a SoftReference to one, and text views get smiley spans when a SmileyParser was passed
 * to the second constructor. With the first constructor smileyParser stays null, so text is set
 * plain.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvenor.hupoz.constant.SmileyParser;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/*override the 
 * simpleadapter class
 */
public class MySimpleAdapter extends SimpleAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Parallel to from; it needs at least as many entries as from, since getView indexes both with
	 * the same i.
	 */
	private int[] to;
	private String[] from;
	private int layoutId;
	private View tmpView;

	private SmileyParser smileyParser;
	/**
	 * Used only when smileyParser is set and this is zero or more.
	 */
	private int sizeDp;

	public MySimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.layoutId = resource;
		this.to = to;
		this.from = from;
	}

	public MySimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to, SmileyParser smileyParser, int sizeDp) {
		super(context, data, resource, from, to);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.layoutId = resource;
		this.to = to;
		this.from = from;
		this.smileyParser = smileyParser;
		this.sizeDp = sizeDp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed convertView is ignored, so no
		// content from a recycled row carries over.
		convertView = inflater.inflate(layoutId, null);
		for (int i = 0; i < from.length; i++) {
			tmpView = convertView.findViewById(to[i]);

			if (tmpView instanceof ImageView) {
				// A SoftReference is unwrapped; if it has been cleared, get() returns null and the
				// image is cleared. Any other value must be a Bitmap or null for the cast below.
				if (data.get(position).get(from[i]) instanceof SoftReference) {
					SoftReference<Bitmap> tmpReference = (SoftReference<Bitmap>) data
							.get(position).get(from[i]);
					if (tmpReference != null)
						((ImageView) tmpView).setImageBitmap(tmpReference.get());
				} else {

					((ImageView) tmpView).setImageBitmap((Bitmap) data.get(
							position).get(from[i]));
				}

			} else if (tmpView instanceof TextView) {
				// Text slots expect a String or null in the map.
				String tmpString = (String) data.get(position).get(from[i]);
				if (smileyParser != null && sizeDp >= 0) {
					((TextView) tmpView).setText(smileyParser.addSmileySpans(
							tmpString, sizeDp));
				} else {
					((TextView) tmpView).setText(tmpString);
				}
			}
		}
		// The view returned is always the newly inflated one.
		return convertView;
	}

}
