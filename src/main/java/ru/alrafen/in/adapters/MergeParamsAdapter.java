/*
 * Lists the parameters that tell the merged variants of one item apart, at most two of them. The
 * list is built once in the constructor and also stored on the item through setMergedParams. Each
 * row shows the parameter name, the current variant's value for it and an arrow tinted with the
 * button color. Tapping a row asks the activity to show the parameter screen for that item and
 * parameter.
 */
package ru.alrafen.in.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.items.ItemsResponse.Item;
import ru.alrafen.in.net.items.ItemsResponse.Item.Param;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class MergeParamsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	private MainActivity activity;
	
	private ItemsResponse.Item mergeItem;
	private List<ItemsResponse.Item.Param> params;

	public MergeParamsAdapter(MainActivity mainActivity,ItemsResponse.Item mergeItem) {
		this.mergeItem = mergeItem;
		// Computed once, so later changes to the merged items do not reach this adapter or the
		// item's merged params.
		params = getMergeParams();
		mergeItem.setMergedParams(params);
		mInflater = mainActivity.getLayoutInflater();
		activity = mainActivity;
	}

	// Collects up to two params whose values differ between the merged items
	private List<ItemsResponse.Item.Param> getMergeParams() {
		// For each param j of each merged item, the params of every merged item are scanned for
		// one with the same name, a non-empty value and a different value. The first such match in
		// an item adds j unless res already contains it, and break then moves on to the next item.
		// Example: A{color=red,size=M} and B{color=blue,size=M} yield color, never size, because
		// both sizes are equal.
		List<ItemsResponse.Item.Param> res = new ArrayList<ItemsResponse.Item.Param>();
		for (Item i : mergeItem.getMergeItems())
		for (Item.Param j : i.getParams()) {
			for (Item k : mergeItem.getMergeItems())
			for (Item.Param l : k.getParams())
				if (j.getParam().equals(l.getParam())	&&
					!l.getValue().isEmpty()				&&
					!j.getValue().equals(l.getValue())) {
					if (!res.contains(j))
					{
						res.add(j);
						// Stops as soon as two params are collected; later differences are
						// ignored.
						if (res.size()==2)
							return res;
					}
				break;
				}
		}
		return res;
	}
	
	@Override
	public int getCount() {
		return params.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and a new holder created on every call, since convertView is not
		// reused.
		View v = mInflater.inflate(R.layout.catalog_item, null);
		ButtonHolder holder = new ButtonHolder();
		holder.init(v, params.get(position));
		return v;
	}
	
	private class ButtonHolder {
		protected TextView text;

		public void init(View v, final Param param) {
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showParamFragment(mergeItem,param);
				}
			});
			AQuery aq = new AQuery(v);
			aq.id(R.id.tv_scope_name).text(param.getParam());
			
			// The white arrow is multiplied by the button color so it takes that tint.
			Drawable mDrawable = DrawableUtils.getFilteredDrawable(R.drawable.info_arrow_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
			aq.id(R.id.iv_arrow).image(mDrawable);
			aq.id(R.id.catalogItemImageView).gone();
			// Shows the current variant's value for this parameter, or an empty string when the
			// variant lacks it.
			aq.id(R.id.tv_count).visible().text(getParamByName(param.getParam()));
		}

		/**
		 * Linear search of the current merged variant's params; the first name match wins.
		 */
		private String getParamByName(String param) {
			for (Param j : mergeItem.getMergeCurrent().getParams()) 
				if (j.getParam().equals(param)) 
					return j.getValue();
			return "";
		}
	}
}
