/*
 * Lists the possible values of one parameter so the user can choose one. Each row shows a value
 * and a checkbox tinted with the button color. The checkbox is visible only on the row whose value
 * equals the current merged variant's value for that parameter. A tap passes the row's value
 * string to the ParamListener.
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

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.items.ItemsResponse.Item.Param;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

public class ParamAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private MainActivity activity;
	private String currentParam;
	private List<String> paramValues;
	private ItemsResponse.Item item;
	
	/**
	 * Callback that receives the value string of the tapped row.
	 */
	public interface ParamListener {
		void select(String param);
	}
	
	private ParamListener listener;

	public ParamAdapter(@NotNull MainActivity context, ItemsResponse.Item item, String param,
			List<String> values, @NotNull ParamListener paramListener) {
		paramValues = values;
		inflater = context.getLayoutInflater();
		activity = context;
		this.item = item;
		currentParam = param;
		listener = paramListener;
	}
	
	@Override
	public int getCount() {
		return paramValues.size();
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
		holder.init(v, paramValues.get(position));
		return v;
	}
	
	private class Holder {
		protected TextView text;

		public void init(View v, final String param) {
			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.select(param);
				}
			});

			Drawable mDrawable = DrawableUtils.getFilteredDrawable(R.drawable.checkbox, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
			AQuery aq = new AQuery(v);
			aq.id(R.id.tv_name).text(param);
			// The check is recomputed for every row from the current merged variant. If the
			// variant lacks the parameter, the lookup yields an empty string and no non-empty
			// value is checked.
			aq.id(R.id.iv_check).image(mDrawable).visibility(getParamByName(currentParam).equals(param) ? View.VISIBLE : View.GONE);
		}

		/**
		 * Linear search of the current merged variant's params; the first name match wins, and an
		 * empty string is returned when none match.
		 */
		private String getParamByName(String param) {
			for (Param j : item.getMergeCurrent().getParams()) 
				if (j.getParam().equals(param)) 
					return j.getValue();
			return "";
		}
	}
}
