/*
 * Feeds scope rows, each showing a scope's name and an image shown through AlrafenModel's
 * displayImage. A null list is replaced with an empty one, so the count, item and id methods never
 * see null. Rows are recycled through a holder kept in the view tag. Positions past the end are
 * guarded in getView, getItem and getItemId.
 */
package ru.alrafen.in.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.net.scopes.Scope;
import ru.alrafen.in.ui.ScopesActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class ScopesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Typeface type;
	
	private ScopesActivity activity;
	private int layoutItem;
		
	/**
	 * Public list read directly, so getCount always reports its current size.
	 */
	public List<Scope> itms;

	public ScopesAdapter(Context context, int layout_item,
			List<Scope> itms) {
		this.activity = (ScopesActivity) context;
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layout_item;
		this.itms = itms;
		// A null list becomes empty, giving a count of zero.
		if (this.itms==null) this.itms = new ArrayList<Scope>();

	}
	
	class ScopesHolder {
		public TextView gridTextView;
		public ImageView gridImageView;
		
		public void find(View v) {
			gridTextView = (TextView) v.findViewById(R.id.gridTextView);
			gridImageView = (ImageView) v.findViewById(R.id.gridImageView);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScopesHolder holder;
		// Only new rows are inflated and given a holder; recycled rows take theirs back from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new ScopesHolder();
			holder.find(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ScopesHolder) convertView.getTag();
		}
		// A position past the end returns the row without rebinding it.
		if (position<itms.size()){
			Scope item = itms.get(position);
			holder.gridTextView.setText(item.getName());
			AlrafenModel.getInstance().displayImage(item.getImage(), holder.gridImageView);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return itms.size();
	}

	@Override
	public Object getItem(int position) {
		return position<itms.size()?itms.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the scope's own id, or 0 for a position past the end.
		return position<itms.size()?itms.get(position).getId():0;
	}
	
	
}
