/*
 * Binds an array of news entries to list rows, filling the title and body from HTML and the date
 * tinted with the activity's button color. Each entry's image is looked up as a local file at a
 * path the activity derives from the image URL. When the file exists, its decoded bitmap is kept
 * in the activity's image cache under that path and reused. When the file is absent, the fragment
 * captured at construction is asked to load the image into the row's image view. The context
 * passed in must be a MainActivity.
 */
package ru.alrafen.in.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.in.ui.fragments.ListNewsFragment;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;

public class ListNewsAdapter extends BaseAdapter {
	/**
	 * Row view holder kept in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class ListNewsHolder {
		public AlrafenImageView iv_newsimage;
		public TextView tv_title;
		public TextView tv_date;
		public TextView tv_desc;
	}

	private LayoutInflater mInflater;
	private int layoutItem;
	private MainActivity activity;
	private ListNewsFragment listNewsFragment;

	/**
	 * Backing array, indexed directly by getCount, getItem, getItemId and getView.
	 */
	public ShopResponse.ShopInfo.New[] itms;

	public ListNewsAdapter(Context context, int layout_item,
			ShopResponse.ShopInfo.New[] itms) {
		// The cast throws ClassCastException for any context that is not a MainActivity.
		this.activity = (MainActivity) context;
		// The fragment is read once here, so later image loads go to whatever fragment the
		// activity returned at construction.
		this.listNewsFragment = activity.getListNewsFragment();
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layout_item;
		this.itms = itms;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListNewsHolder holder;
		// Only new rows are inflated and wired; recycled rows take their holder back from the tag
		// set below.
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new ListNewsHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_newsimage = (AlrafenImageView) convertView
					.findViewById(R.id.iv_newsimage);
			convertView.setTag(holder);
		} else {
			holder = (ListNewsHolder) convertView.getTag();
		}
		ShopResponse.ShopInfo.New item = itms[position];
		holder.tv_title.setText(Html.fromHtml(item.getTitle()));
		holder.tv_desc.setText(Html.fromHtml(item.getText()));
		holder.tv_date.setText(item.getDate());
		holder.tv_date.setTextColor(activity.getButtonColor());

		if (item.getImage() != null) {
			String fullImagePath = activity.urlToFullImagePath(item.getImage());
			File imgFile = new File(fullImagePath);
			if (imgFile.exists()) {
				// Decoding happens only on a cache miss, so a file is decoded once while its
				// bitmap stays cached under that full path.
				if (activity.getImageCache().get(fullImagePath) == null) {
					activity.getImageCache().put(
							fullImagePath,
							BitmapFactory.decodeFile(fullImagePath));
				}
				holder.iv_newsimage.stopWaitAnimation();
				holder.iv_newsimage.setImageBitmap(activity.getImageCache().get(
						fullImagePath));
			} else {
				// A recycled row's old picture is cleared, and any running wait animation is
				// stopped, before the fragment starts loading this entry's image into the view.
				holder.iv_newsimage
						.setImageResource(android.R.color.transparent);
				if (holder.iv_newsimage.isWaiting())
					holder.iv_newsimage.stopWaitAnimation();
				listNewsFragment.loadImage(position,item.getImage(),
						holder.iv_newsimage, true);
			}
		} else {
			// A recycled row keeps no picture or wait animation of the news it showed before.
			holder.iv_newsimage.setImageResource(android.R.color.transparent);
			if (holder.iv_newsimage.isWaiting())
				holder.iv_newsimage.stopWaitAnimation();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return itms.length;
	}

	@Override
	public Object getItem(int position) {
		return itms[position];
	}

	@Override
	public long getItemId(int position) {
		// The news id string is parsed as a long, so a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(itms[position].getId());
	}

}
