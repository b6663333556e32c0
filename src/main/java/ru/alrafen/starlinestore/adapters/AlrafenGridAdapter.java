/*
 * Feeds a three-section list (history, favorites, categories) in which every list row is a
 * horizontal LinearLayout holding up to three cells. numberOfRows turns each section's item count
 * into a row count. getRowView walks a flat index row*3+i, asking isRowItem whether that index
 * exists and getRowItem for the object behind it. An empty section yields one null item, drawn as
 * a full-width message; a null favorites array or category list is drawn as a loading animation
 * instead. History is asked of the fragment on every call, while favorites and categories stay
 * fixed from construction.
 */
package ru.alrafen.starlinestore.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import igor.shutrov.LoadingView;

import java.util.List;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.db.HistoryDBFacade;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.HomeFragment;

/**
 * Subclasses supply the navigation: the header "more" buttons call the first two methods, category
 * cells call openCategory, favorite cells call openShop. History cells call fragment.open instead.
 */
public abstract class AlrafenGridAdapter extends SectionAdapter implements NetConstants {
	
	public abstract void openMoreHistory();
	public abstract void openMoreFavorites();
	public abstract void openCategory(Category category);
	public abstract void openShop(String sid);
	
	/**
	 * Set in the constructor to the row width divided by the cells per row, and used only to size
	 * a full-row placeholder cell.
	 */
	private int gridItemSize = -1;
	/**
	 * Cells per row; it is also the divisor for row counts and the weight that marks a placeholder
	 * spanning the whole row.
	 */
	private int numberOfChildrenInRow = 3;
	/**
	 * Supplies the activity used for the inflater, fonts, assets and strings, and the history
	 * list, which is read through it on each call rather than stored here.
	 */
	private final HomeFragment fragment; 
	private final LayoutInflater mInflater;
	private final int layoutItem;  // layout файла - ячейки
	private final int sectionLayoutItem;  //layout файла - заголовка
	/**
	 * Null means not loaded yet and shows a loading cell, while an empty array shows the "didn't
	 * favorite" message.
	 */
	private final Catalog[] favorites;
	private final List<Category> categories;
	
	
	/**
	 * The fragment must already be attached to its activity, because the constructor reads the
	 * inflater through getActivity().
	 */
	public AlrafenGridAdapter(HomeFragment f, int layoutItem, int sectionLayoutItem, Catalog[] arrayOfFavorites, List<Category> categories, int listItemRowSize, int gridItemSquareSize){
		this.fragment = f;
		
		this.mInflater = (LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.sectionLayoutItem = sectionLayoutItem;
		
		this.favorites = arrayOfFavorites;
		this.categories = categories;
		// Integer division drops any remainder: 901 px gives 300 per cell, so a placeholder gets
		// 900 px.
		gridItemSize = listItemRowSize/numberOfChildrenInRow;
	}
	
	@Override
	public int numberOfSections() {
		return 3;
	}

	@Override
	public int numberOfRows(int section) {
		// An empty section still reports one row, so its placeholder cell has somewhere to appear.
		int rowCount = 1;
		int number = 0;
		switch (section) {
		case 0:
			if(fragment.getHistory().getLength() == 0){
				return rowCount;
			}
			number = fragment.getHistory().getLength();
			break;
		case 1://если массив не пуст
			if(favorites == null || favorites.length == 0){
				return rowCount;
			}
			number = favorites.length;
			// Favorites are capped at three, so this section never takes more than one row.
			number = number > 3 ? 3 : number;
			break;
		case 2:
			if(categories == null || categories.size() == 0){
				return rowCount;
			}
			number = categories.size();
			break;
		default:
			
			break;
		}
		
		// Ceiling division: 7 categories give 7/3 = 2 with remainder 1, so 3 rows, and 6 give
		// exactly 2.
		return number%numberOfChildrenInRow == 0 ? number/numberOfChildrenInRow : number/numberOfChildrenInRow+1;
	}

	@Override
	public View getRowView(final int section, final int row, View convertView,
			ViewGroup parent) {
		LinearLayout rowParent;
		// Only the row container is kept in the tag; its cells are removed and inflated afresh on
		// every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alrafen_list_row, null);
			rowParent = (LinearLayout) convertView.findViewById(R.id.row_item);
			convertView.setTag(rowParent);
		} else {
			rowParent = (LinearLayout) convertView.getTag();
		}
		rowParent.removeAllViews();
		for(int i = 0; i < numberOfChildrenInRow; i++){
			// Stops at the first flat index past the data, so the last row may hold fewer than
			// three cells.
			if(!isRowItem(section, row*numberOfChildrenInRow + i)){
				break;
			}
			
			View item = mInflater.inflate(layoutItem, null);
			AlrafenHolder listItemHolder = new AlrafenHolder();
			
			//получаем доступ ко всем элементам
			listItemHolder.itemLinearLayout = (LinearLayout) item.findViewById(R.id.itemLinearLayout);
			listItemHolder.logoImageView = (ImageView) item.findViewById(R.id.itemImageView);	
			listItemHolder.titleTextView = (TextView) item.findViewById(R.id.titleTextView);	
			Typeface typeFace = Typeface.createFromAsset(fragment.getActivity().getAssets(),"fonts/Roboto-Light.ttf");
			listItemHolder.titleTextView.setTypeface(typeFace);
			listItemHolder.addressTextView = (TextView) item.findViewById(R.id.addressTextView);
			listItemHolder.shadow = item.findViewById(R.id.itemShadow);
			listItemHolder.didntVisitLinearLayout = (LinearLayout) item.findViewById(R.id.didntVisitLinearLayout);
			listItemHolder.didntVisitTextView = (TextView) item.findViewById(R.id.didntVisitTextView);
			listItemHolder.waitLinearLayout = (LoadingView) item.findViewById(R.id.waitLoadingView);
			listItemHolder.waitLinearLayout.setLoadingImage(R.drawable.loading36);
			
			// Width 0 with weight 1 splits the row evenly among data cells, while a placeholder
			// gets the full row width and weight 3.
			int width = 0;
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			float weight = 1;
			final Catalog catalog;
			final Category category;
			
			// Row and column combine into the flat item index: row 1, column 2 asks for item 5.
			final Object rowItem = this.getRowItem(section, row*numberOfChildrenInRow + i);
			//устанавливаем его значения в итем
			switch (section) {
			case 0:
				catalog = (Catalog)rowItem;
				//если это пустое значение
				if(catalog == null){
					// The placeholder is drawn only in the first cell, and a null met in a later
					// cell is skipped without adding a view.
					if(i != 0){
						continue;
					}
					listItemHolder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
					listItemHolder.itemLinearLayout.setVisibility(View.GONE);
					listItemHolder.logoImageView.setImageBitmap(null);
					listItemHolder.didntVisitTextView.setText(fragment.getActivity().getResources().getString(R.string.you_didnt_visit));
					// A weight equal to numberOfChildrenInRow makes the loop stop after this cell.
					weight = 3;
				}else{
					listItemHolder.itemLinearLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							fragment.open(catalog.getSid());
						}
					});
					listItemHolder.didntVisitLinearLayout.setVisibility(View.GONE);
					listItemHolder.itemLinearLayout.setVisibility(View.VISIBLE);
					listItemHolder.logoImageView.setImageBitmap(null);
					AlrafenModel.getInstance().displayImage(catalog.getLogotype_thumbnail(), listItemHolder.logoImageView);
					listItemHolder.titleTextView.setText(catalog.getCompany_name());
					listItemHolder.addressTextView.setText(catalog.getCompany_url());
				}
				((ViewGroup)listItemHolder.titleTextView.getParent()).removeView(listItemHolder.titleTextView);
				((ViewGroup)listItemHolder.addressTextView.getParent()).removeView(listItemHolder.addressTextView);
				// History cells have just lost their title and address views even after being
				// filled, so they show only the logo; a placeholder spans the whole row and loses
				// its shadow.
				if(catalog == null){
					width = gridItemSize*numberOfChildrenInRow;
					((ViewGroup)listItemHolder.shadow.getParent()).removeView(listItemHolder.shadow);
				}
				break;
			case 1:
				catalog = (Catalog)rowItem;
				// The listener is attached before the null check, so it guards against a null
				// catalog itself.
				listItemHolder.itemLinearLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (catalog != null)
							openShop(catalog.getSid());
					}
				});
				if (catalog == null){
					listItemHolder.itemLinearLayout.setVisibility(View.GONE);
					listItemHolder.logoImageView.setImageBitmap(null);
					// A null array means the favorites are still loading, while an empty one means
					// the user has none.
					if (favorites == null){
						listItemHolder.waitLinearLayout.setVisibility(View.VISIBLE);
						listItemHolder.waitLinearLayout.startLoadingAnimation();
					}else{
						listItemHolder.waitLinearLayout.setVisibility(View.GONE);
						listItemHolder.waitLinearLayout.stopLoadingAnimation();
						listItemHolder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
						listItemHolder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_favorite));
					}
					weight = 3;
				}else{
					listItemHolder.didntVisitLinearLayout.setVisibility(View.GONE);
					listItemHolder.waitLinearLayout.setVisibility(View.GONE);
					
					listItemHolder.logoImageView.setImageBitmap(null);
					AlrafenModel.getInstance().displayImage(catalog.getLogotype_thumbnail(), listItemHolder.logoImageView);
					listItemHolder.titleTextView.setText(catalog.getCompany_name());
					listItemHolder.titleTextView.setGravity(Gravity.CENTER);
					int logoWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, fragment.getResources().getDisplayMetrics());
					int logoHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, fragment.getResources().getDisplayMetrics());
					// Favorite logos fill the cell's width at a fixed 50 dp height, whereas
					// category logos below are a fixed 50 by 50 dp square.
					LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, logoHeight);
					logoParams.gravity = Gravity.CENTER;
					listItemHolder.logoImageView.setScaleType(ScaleType.FIT_CENTER);
					listItemHolder.logoImageView.setLayoutParams(logoParams);
				}
				((ViewGroup)listItemHolder.addressTextView.getParent()).removeView(listItemHolder.addressTextView);
				if(catalog == null){
					width = gridItemSize*numberOfChildrenInRow;
					((ViewGroup)listItemHolder.shadow.getParent()).removeView(listItemHolder.shadow);
				}
				break;
			case 2:
				category = (Category)rowItem;
				if (category == null){
					listItemHolder.itemLinearLayout.setVisibility(View.GONE);
					listItemHolder.logoImageView.setImageBitmap(null);
					if (categories == null){
						listItemHolder.waitLinearLayout.setVisibility(View.VISIBLE);
						listItemHolder.waitLinearLayout.startLoadingAnimation();
					}else{
						listItemHolder.waitLinearLayout.setVisibility(View.GONE);
						listItemHolder.waitLinearLayout.stopLoadingAnimation();
						listItemHolder.didntVisitLinearLayout.setVisibility(View.VISIBLE);
						listItemHolder.didntVisitTextView.setText(fragment.getString(R.string.didntCategories));
					}
					weight = 3;
				}else{
					listItemHolder.itemLinearLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openCategory(category);
						}
					});
					listItemHolder.didntVisitLinearLayout.setVisibility(View.GONE);
					listItemHolder.waitLinearLayout.setVisibility(View.GONE);
					
					listItemHolder.logoImageView.setImageBitmap(null);
					AlrafenModel.getInstance().displayImage(category.getImage(), listItemHolder.logoImageView);
					listItemHolder.titleTextView.setText(category.getTitle());
					listItemHolder.titleTextView.setGravity(Gravity.CENTER);
					
					int logoWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, fragment.getResources().getDisplayMetrics());
					int logoHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, fragment.getResources().getDisplayMetrics());
					LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
					logoParams.gravity = Gravity.CENTER;
					listItemHolder.logoImageView.setScaleType(ScaleType.FIT_CENTER);
					listItemHolder.logoImageView.setLayoutParams(logoParams);
				}
				((ViewGroup)listItemHolder.addressTextView.getParent()).removeView(listItemHolder.addressTextView);
				if(category == null){
					width = gridItemSize*numberOfChildrenInRow;
					((ViewGroup)listItemHolder.shadow.getParent()).removeView(listItemHolder.shadow);
				}
				break;
			}
			
			// Each cell gets fresh layout params, so the values left over from an earlier row
			// never carry over.
			LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(width, height);
			itemLayout.weight = weight;
			rowParent.addView(item, itemLayout);
			// Needed when favorites or categories are null, because isRowItem then reports every
			// index as present and the loop would add a loading cell for each column.
			if(weight == numberOfChildrenInRow){
				break;
			}
		}
			
		return convertView;
	}
	
	// количество разных хедеров
	@Override
	public int getSectionHeaderViewTypeCount() {
		return 3;
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	/**
	 * A reused header may come from any section, so the tagged holder is refilled on each call and
	 * typefaces are loaded only on first inflation.
	 */
	@Override
	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		AlrafenHolder headHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(sectionLayoutItem, null);
			headHolder = new AlrafenHolder();
			headHolder.sectionTextView = (TextView) convertView.findViewById(R.id.sectionTextView);	
			Typeface typeFace = Typeface.createFromAsset(fragment.getActivity().getAssets(),"fonts/Roboto-LightItalic.ttf");
			headHolder.sectionTextView.setTypeface(typeFace);
			headHolder.sectionMoreTextView = (TextView) convertView.findViewById(R.id.sectionMoreButton);
			typeFace = Typeface.createFromAsset(fragment.getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
			headHolder.sectionMoreTextView.setTypeface(typeFace);
			convertView.setTag(headHolder);
		} else {
			headHolder = (AlrafenHolder) convertView.getTag();
		}
		
		switch (section) {
		case 0:
			headHolder.sectionTextView.setText(fragment.getString(R.string.HISTORY));
			// The visibility is set back explicitly because a reused header may come from the
			// categories section, where the button was hidden.
			headHolder.sectionMoreTextView.setVisibility(View.VISIBLE);
			headHolder.sectionMoreTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openMoreHistory();
				}
			});
			break;
		case 1:
			headHolder.sectionTextView.setText(fragment.getString(R.string.FAVORITES));
			headHolder.sectionMoreTextView.setVisibility(View.VISIBLE);
			headHolder.sectionMoreTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openMoreFavorites();
				}
			});
			break;
		case 2:
			headHolder.sectionTextView.setText(fragment.getString(R.string.CATEGORIES));
			// INVISIBLE hides the button but keeps its space, so the title sits in the same place
			// as in the other headers.
			headHolder.sectionMoreTextView.setVisibility(View.INVISIBLE);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Returns null for an empty section, which getRowView turns into a placeholder.
	 */
	@Override
	public Object getRowItem(int section, int row) {
		switch (section) {
		case 0:
			if(fragment.getHistory().getLength() == 0){
				return null;//длинна массива равна 0
			}
			HistoryDBFacade hdb = new HistoryDBFacade();
			// History is returned newest first: with five entries, row 0 reads entry 4 and row 4
			// reads entry 0, each through a fresh HistoryDBFacade.
			return hdb.getSingleRecord(fragment.getHistory().get(fragment.getHistory().getLength() - 1 - row));
		case 1:
			if(favorites == null || favorites.length == 0){
				return null;//длинна массива равна 0
			}
			// There is no bounds check here, so callers use isRowItem first, as getRowView does.
			return favorites[row];
		case 2:
			if(categories == null || categories.size() == 0){
				return null;//длинна массива равна 0
			}
			return categories.get(row);
		}
		
		return 0;
	}
	
	/**
	 * Works from the flat list position, which the SectionAdapter base maps to a section and row;
	 * headers and empty sections give -1.
	 */
	@Override
	public long getItemId(int position) {
		long id = -1;
		if (getRowInSection(position) != -1) {
			switch (getSection(position)) {
			case 0:
				if(fragment.getHistory().getLength() != 0){
					id = 0;
				}
				break;
			case 1:
				if(favorites != null && favorites.length != 0){
					// A favorite's id is its shop id, history rows all share id 0, and categories
					// use the flat position.
					id = favorites[getRowInSection(position)].getShop_id();
				}
				break;
			case 2:
				if(categories != null && categories.size() != 0){
					id = position;
				}
				break;
			}
		}
		return id;
	}
	
	/**
	 * Same ids as the position-based form, but the caller passes the row within the section
	 * directly.
	 */
	public long getItemId(int position, int section) {
		long id = -1;
		switch (section) {
		case 0:
			if(fragment.getHistory().getLength() != 0){
				id = 0;
			}
			break;
		case 1:
			if(favorites != null && favorites.length != 0){
				id = favorites[position].getShop_id();
			}
			break;
		case 2:
			if(categories != null && categories.size() != 0){
				id = position;
			}
			break;
		}
		return id;
	}
	
	//значения для индексовых путей задаются здесь
	public boolean isRowItem(int section, int row) {
		// With a history of 4, rows 0 to 3 are true and row 4 is false; an empty history still
		// reports row 0, for the placeholder.
		boolean flag = false;
		switch (section) {
		case 0:
			if((fragment.getHistory().getLength() == 0 && row == 0) || (row >= 0 && row < fragment.getHistory().getLength())){
				flag = true;
			}
			break;
		case 1:
			// A null array counts every row as present, which lets the loading cell appear;
			// getRowView then stops after one cell.
			if(favorites == null || ((favorites.length == 0 && row == 0) || (row >= 0 && row < favorites.length))){
				flag = true;
			}
			break;
		case 2:
			if(categories == null || ((categories.size() == 0 && row == 0) || (row >= 0 && row < categories.size()))){
				flag = true;
			}
			break;
		}
		
		return flag;
	}
	
	/**
	 * One holder type serves both cells and headers: cells fill the item fields, while headers
	 * fill only the two section text views and keep the holder in their tag.
	 */
	private class AlrafenHolder {
		public LinearLayout itemLinearLayout;
		public ImageView logoImageView; 
		public TextView titleTextView;
		public TextView addressTextView;
		public View shadow;
		public LinearLayout didntVisitLinearLayout;
		public TextView didntVisitTextView;
		public LoadingView waitLinearLayout;
		public TextView sectionTextView;
		public TextView sectionMoreTextView;
		public ListView contentListView;
	}
}
