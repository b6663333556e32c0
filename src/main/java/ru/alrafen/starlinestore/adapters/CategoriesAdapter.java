/*
 * Lays out categories in a list as rows of three tiles, where each list position is one row. For
 * row p, getView inflates a tile for each flat index from p*3 to p*3+2 that isRowItem accepts, and
 * adds it to the row's LinearLayout. A tile with a category shows its image and centred title, and
 * a tap on it calls the subclass's openCategory. A null category gives a single loading tile with
 * weight 3. The layoutItem passed in must contain every view id that getView looks up.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import igor.shutrov.LoadingView;

import java.util.List;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.other.AlrafenModel;

public abstract class CategoriesAdapter extends BaseAdapter implements
		NetConstants {

	/**
	 * gridItemSize is set once in the constructor from the row width, and numberOfChildrenInRow
	 * fixes the tile count per row at 3.
	 */
	private int gridItemSize = -1, numberOfChildrenInRow = 3;
	private final LayoutInflater mInflater;
	private final int layoutItem;
	private final List<Category> categories;
	private Context context;

	public CategoriesAdapter(Context context, int layoutItem,
			List<Category> categories, int listItemRowSize) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.context = context;
		this.categories = categories;
		// This uses integer division, so a 900 row gives 300 and a 901 row also gives 300. The
		// value only sizes the loading tile.
		gridItemSize = listItemRowSize / numberOfChildrenInRow;
	}

	/**
	 * The number of rows, each holding up to numberOfChildrenInRow categories.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		// This rounds up to whole rows: 7 categories give 7/3 = 2, plus 1 for the remainder of 1,
		// for 3 rows. Empty or null lists give 0.
		return (categories == null || categories.size() == 0) ? 0
				: categories.size() / numberOfChildrenInRow
						+ (categories.size() % numberOfChildrenInRow == 0 ? 0
								: 1);
	}

	/**
	 * Returns the category at the given index, or null when there are none.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		// The position is a flat category index, not a row number; getView passes p*3+i.
		return (categories == null || categories.size() == 0) ? null
				: categories.get(position);
	}

	/**
	 * Use the array index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return (categories == null || categories.size() == 0) ? -1 : position;
	}

	/**
	 * Make a view to hold each row in list.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alrafen_list_row, null);
			ll = (LinearLayout) convertView.findViewById(R.id.row_item);
			// The row layout is stored as the tag, so a recycled row view finds it without another
			// lookup.
			convertView.setTag(ll);
		} else {
			ll = (LinearLayout) convertView.getTag();
		}
		// Tiles are rebuilt on every call, so a recycled row is emptied first; otherwise it would
		// keep its old tiles and add new ones.
		ll.removeAllViews();

		for (int i = 0; i < numberOfChildrenInRow; i++) {
			// The loop stops at the first index past the data, so with 7 categories row 2 gets
			// only one tile, for index 6.
			if (!isRowItem(numberOfChildrenInRow * position + i)) {
				break;
			}
			View child = mInflater.inflate(layoutItem, null);
			AlrafenHolder holder = new AlrafenHolder();
			holder.itemLinearLayout = (LinearLayout) child
					.findViewById(R.id.itemLinearLayout);
			holder.logoImageView = (ImageView) child
					.findViewById(R.id.itemImageView);
			holder.titleTextView = (TextView) child
					.findViewById(R.id.titleTextView);
			// The font is loaded from assets again for each tile that is built.
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Light.ttf");
			holder.titleTextView.setTypeface(font);
			holder.addressTextView = (TextView) child
					.findViewById(R.id.addressTextView);
			holder.shadow = child.findViewById(R.id.itemShadow);
			holder.didntVisitLinearLayout = (LinearLayout) child
					.findViewById(R.id.didntVisitLinearLayout);
			holder.didntVisitTextView = (TextView) child
					.findViewById(R.id.didntVisitTextView);
			holder.waitLinearLayout = (LoadingView) child
					.findViewById(R.id.waitLoadingView);
			holder.waitLinearLayout.setLoadingImage(R.drawable.loading36);
			int width = 0;
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// With width 0 and weight 1, full rows split the row width equally among their three
			// tiles.
			float weight = 1;
			final Category category = (Category) getItem(numberOfChildrenInRow
					* position + i);
			// A null category hides the item layout, starts the loading animation and gives the
			// tile weight 3.
			if (category == null) {
				holder.itemLinearLayout.setVisibility(View.GONE);
				holder.logoImageView.setImageBitmap(null);
				if (category == null) {
					holder.waitLinearLayout.setVisibility(View.VISIBLE);
					holder.waitLinearLayout.startLoadingAnimation();
				} else {
					holder.waitLinearLayout.setVisibility(View.GONE);
					holder.waitLinearLayout.stopLoadingAnimation();
					holder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
					holder.didntVisitTextView.setText(context
							.getString(R.string.didntCategories));
				}
				weight = 3;
			} else {
				holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openCategory(category);
					}
				});
				holder.didntVisitLinearLayout.setVisibility(View.GONE);
				holder.waitLinearLayout.setVisibility(View.GONE);
				holder.logoImageView.setImageBitmap(null);
				AlrafenModel.getInstance().displayImage(category.getImage(),
						holder.logoImageView);
				holder.titleTextView.setText(category.getTitle());
				holder.titleTextView.setGravity(Gravity.CENTER);

				// The 50sp size is converted to pixels with the display metrics; for example, a
				// scaled density of 2 gives a 100px square logo.
				int logoWidth = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 50, context.getResources()
								.getDisplayMetrics());
				int logoHeight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 50, context.getResources()
								.getDisplayMetrics());
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
						logoWidth, logoHeight);
				imageViewParams.gravity = Gravity.CENTER;
				holder.logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.logoImageView.setLayoutParams(imageViewParams);
			}

			ViewGroup parent1 = (ViewGroup) holder.addressTextView.getParent();

			// The address view is removed from every tile, so no tile shows an address.
			parent1.removeView(holder.addressTextView);
			if (category == null) {
				// The loading tile asks for the full row width, for example 300 * 3 = 900, and
				// drops its shadow view.
				width = gridItemSize * numberOfChildrenInRow;
				parent1 = (ViewGroup) holder.shadow.getParent();
				parent1.removeView(holder.shadow);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.weight = weight;
			ll.addView(child, params);
		}
		return convertView;
	}

	/**
	 * A null list accepts every index, an empty list accepts only index 0, and otherwise only
	 * indices from 0 to size-1 are row items.
	 */
	public boolean isRowItem(int position) {
		if (categories == null) {
			return true;
		}
		if (categories.size() == 0) {
			if (position == 0) {
				return true;
			} else
				return false;
		} else {
			if (position >= 0 && position < categories.size()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Holds the views of one tile while getView configures it; it is kept in a local variable and
	 * is not stored as a tag.
	 */
	private class AlrafenHolder {
		public LinearLayout didntVisitLinearLayout;
		public TextView addressTextView;
		public LinearLayout itemLinearLayout;
		public TextView titleTextView;
		public LoadingView waitLinearLayout;
		public ImageView logoImageView;
		public TextView sectionTextView;
		public ListView contentListView;
		public TextView didntVisitTextView;
		public TextView sectionMoreTextView;
		public View shadow;
	}

	/**
	 * Subclasses decide what a tap on a category tile does.
	 */
	public abstract void openCategory(Category category);
}
