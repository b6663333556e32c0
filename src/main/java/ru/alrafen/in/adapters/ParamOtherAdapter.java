/*
 * Lists a set of items, labelling each row with that item's own value for one parameter name. The
 * check mark is always hidden. A tap passes the whole item for that row to the ParamOtherListener.
 * Each label comes from the row's own item, not from a current merged variant.
 */
package ru.alrafen.in.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.items.ItemsResponse.Item.Param;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class ParamOtherAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private MainActivity activity;
	private String currentParam;
	/**
	 * The caller's list is stored as given; final fixes only the reference, so changes to the list
	 * change the rows.
	 */
	private final List<ItemsResponse.Item> items;
	private ItemsResponse.Item item;

	public interface ParamOtherListener {
		void select(ItemsResponse.Item item);
	}
	
	private ParamOtherListener listener;

	public ParamOtherAdapter(MainActivity context, List<ItemsResponse.Item> items, String param,
							  ParamOtherListener paramListener) {
		inflater = context.getLayoutInflater();
		activity = context;
		currentParam = param;
		listener = paramListener;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		// A fresh row is inflated for every call, since convertView is not reused.
		View v = inflater.inflate(R.layout.item_param, null);
		Holder holder = new Holder();
		holder.init(v, items.get(position),currentParam);
		return v;
	}
	
	private class Holder {
		protected TextView text;

		public void init(View v, final ItemsResponse.Item item, String currentParam) {
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.select(item);
				}
			});
			
			DrawableUtils.getFilteredDrawable(R.drawable.checkbox, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
			AQuery aq = new AQuery(v);
			// The label is the item's value for the current parameter name, or blank when the item
			// has no such parameter.
			aq.id(R.id.tv_name).text(getParamByName(currentParam,item));
			aq.id(R.id.iv_check).gone();
			
		}

		/**
		 * Linear search of the given item's params; the first name match wins, and an empty string
		 * is returned when none match.
		 */
		private String getParamByName(String param,ItemsResponse.Item item) {
			for (Param j : item.getParams()) 
				if (j.getParam().equals(param)) 
					return j.getValue();
			return "";
		}
	}
}
