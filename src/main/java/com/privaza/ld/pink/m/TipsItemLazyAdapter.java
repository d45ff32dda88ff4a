/*
 * Binds a JSON array of tip objects to list rows. Each row shows the object's "t" text as its
 * title and an icon taken from the shared TipsList.assetIcons vector by position. Clicking a row
 * starts TipsDetail for a result, passing the position, the title and the "p" text.
 */
package com.privaza.ld.pink.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsItemLazyAdapter extends BaseAdapter {
	Activity mActivity;
	JSONArray mWdataJA = null;
	private LayoutInflater inflater = null;

	public TipsItemLazyAdapter(Activity activity, JSONArray d) {
		mWdataJA = d;
		mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		// A null array gives an empty list instead of throwing.
		return mWdataJA == null ? 0 : mWdataJA.length();
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is given; recycled rows get their
			// title, icon and click listener set again below.
			vi = inflater.inflate(R.layout.tipsitem, null);
		}
		
		try {
			// If the element or its "t" or "p" key is missing, a JSONException skips the binding
			// and the row is returned as it was inflated or last bound.
			JSONObject wdataJO = mWdataJA.getJSONObject(position);
			final String title = wdataJO.getString("t");
			final String description = wdataJO.getString("p");
			
			TextView itemTitle = (TextView)vi.findViewById(R.id.title_wdataitem);
			LinearLayout itemLinearLayout = (LinearLayout)vi.findViewById(R.id.view_wdataitem);
			ImageView itemIcon = (ImageView)vi.findViewById(R.id.icon_wdataitem);
			
			itemTitle.setText(title);

			// cycle through the large asset images, falling back to the app icon
			if(TipsList.assetIcons != null && TipsList.assetIcons.size() > 0) {
				int asseticon_size = TipsList.assetIcons.size();
				// Icons repeat in turn: with 3 icons, row 4 uses index 4 % 3 = 1.
				int index = position % asseticon_size;
				itemIcon.setImageBitmap(TipsList.assetIcons.elementAt(index));
			} else {
				itemIcon.setImageResource(R.drawable.icon);
			}
			
			itemLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(mActivity, TipsDetail.class);
					i.putExtra("pos", position);
					i.putExtra("title", title);
					i.putExtra("paragraph", description);
					mActivity.startActivityForResult(i, 0);
				}});
			
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return vi;
	}

	private void getImageFromAsset(int position) {
		
	}
}
