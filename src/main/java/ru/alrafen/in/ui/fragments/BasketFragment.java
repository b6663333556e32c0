/*
 * Shows the shopping basket held by the hosting BasketActivity, lets the user change or remove
 * item counts, and allows moving on to the order info step only when the minimum order sum is
 * reached. On start it records the current total and launches a BasketTask with the basket items.
 * setItemsResponse takes a BasketResponse, refreshes or drops items, warns when the total changed,
 * and rebuilds the list through updateView. Each count change is written into the shared
 * BasketData, persisted with saveBasketToPreferences, and reflected in the row and totals by
 * recalculateCount. setItemsResponse reads oldPrice, which onStart sets.
 */
package ru.alrafen.in.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lid.android.commons.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.net.basket.BasketReceiver;
import ru.alrafen.in.net.basket.BasketResponse;
import ru.alrafen.in.net.basket.BasketTask;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.other.BackEditText;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenImageView;
import ru.alrafen.starlinestore.other.AlrafenUtils;

public class BasketFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity, cast once in onCreate; every handler reads and writes the basket, shop params
	 * and colours through it.
	 */
	BasketActivity activity;
	
	private TextView tv_basket;
	
	private FrameLayout sendOrderFrameLayout;
    private LinearLayout sendOrderLinearLayout;
    private TextView sendOrderTextView;

	/**
	 * Total price string captured in onStart before the refresh; setItemsResponse compares it with
	 * the total after the refresh to decide whether to warn.
	 */
	private String oldPrice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		activity = (BasketActivity)getActivity();
		
		// Guarantees a basket exists before onStart and updateView dereference getBasketData; the
		// new empty basket is persisted at once so preferences hold the same state.
		if(activity.getBasketData() == null){
			activity.setBasketData(new BasketData());
			activity.saveBasketToPreferences();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_basket, null);

		if(view != null){
			tv_basket = (TextView)view.findViewById(R.id.tv_basket);
			sendOrderFrameLayout = (FrameLayout)view.findViewById(R.id.sendOrderFrameLayout);
			sendOrderLinearLayout = (LinearLayout)view.findViewById(R.id.sendOrderLinearLayout);
			sendOrderTextView = (TextView)view.findViewById(R.id.sendOrderTextView);
			
			// для кнопки
            sendOrderTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((FrameLayout)v.getParent()).setBackgroundColor(activity.getSelectColor());
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            ((FrameLayout)v.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.back_send_order));
                            v.invalidate();

                            // The comparison is inclusive: with a minimal order of 500, a total of
                            // 500 opens the info fragment, while 499.5 shows the error dialog.
                            if(activity.getShopResponse().getInfo().getParams().getMinimal_order() <= activity.getBasketData().getTotalPriceFloat()){
                                activity.showInfoFragment();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.error);
                                builder.setMessage(String.format(getString(R.string.summ_cannot_be_less_than_d_s), activity.getShopResponse().getInfo().getParams().getMinimal_order(), activity._getCurrentCurrency()));
                                builder.setPositiveButton(android.R.string.ok, null);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every event, so the view's own click handling never
                    // runs and the release branch above is the only action.
                    return true;
                }
            });
		}

		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		activity.setUnderlineTextView(tv_basket);

        // Must be read before startUpdateItems, because the refreshed items can change the total
        // that setItemsResponse compares against this snapshot.
        oldPrice = activity.getBasketData().getTotalPrice();
		
		startUpdateItems();
		activity.updateActionBar(false, false, false, false, false, true, false, true);
        System.gc();
	}
	
	/**
	 * Sends the current basket items to a BasketTask showing a loading message; the receiver is
	 * given this fragment so the result can be delivered back to it.
	 */
	private void startUpdateItems(){
        List<BasketData.GoodItem> goodItems = activity.getBasketData().getGoodItems();
		BasketReceiver receiver = new BasketReceiver(getActivity());
        receiver.setFragment(this);
        BasketTask basketTask = new BasketTask(getActivity(), receiver, goodItems, R.string.loading);
		basketTask.execute();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Rebuilds the whole screen from BasketData: switches between empty and filled layouts, writes
	 * the totals, then inflates one basket_item row per good item with its handlers. Called after
	 * the refresh and after each removal.
	 */
	private void updateView(){
		if(getView() != null){
			getView().requestFocus();

            // Both branches set both layouts, since repeated calls can flip the screen either way,
            // for example when the last item is removed.
            if(activity.getBasketData().getGoodItems().size() == 0) {
                getView().findViewById(R.id.emptyBasketLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.basketLinearLayout).setVisibility(View.GONE);
            }else{
                getView().findViewById(R.id.emptyBasketLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.basketLinearLayout).setVisibility(View.VISIBLE);
            }
			
			/**Отправка заказа*/
			FrameLayout sendOrderFrameLayout = (FrameLayout)getView().findViewById(R.id.sendOrderFrameLayout);
			sendOrderFrameLayout.setClickable(true);
			sendOrderFrameLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			final TextView totalPriceTextView = (TextView)getView().findViewById(R.id.tv_total_price);
            // A Do_not_display_prices value of 1 replaces every price on screen with the "by
            // request" text; any other value shows formatted prices. The same check recurs for
            // rows and in recalculateCount.
            if(activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1){
                totalPriceTextView.setText(activity.getString(R.string.by_request));
            }else{
                totalPriceTextView.setText(activity.getPriceString(activity.getBasketData().getTotalPrice()));
            }
            totalPriceTextView.setTextColor(activity.getSelectColor());
			
			final TextView totalCountTextView = (TextView)getView().findViewById(R.id.tv_total_count);
			totalCountTextView.setText(activity.getBasketData().getTotalCount());
			totalCountTextView.setTextColor(activity.getSelectColor());
			
			final LinearLayout layoutBasket = (LinearLayout)getView().findViewById(R.id.ll_basket);
			// Clearing first keeps repeated updateView calls from stacking duplicate rows.
			layoutBasket.removeAllViews();
			
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			for(int i = 0; i < activity.getBasketData().getGoodItems().size(); i++){
				View view = inflater.inflate(R.layout.basket_item, null);
				final BasketData.GoodItem goodItem = activity.getBasketData().getGoodItems().get(i);
				
				// Each control of a row is tagged with the good id, and the handlers look the item
				// up by that tag instead of by position, so they stay correct after other rows are
				// removed.
				view.findViewById(R.id.iv_plus).setTag(goodItem.getGoodId());
				view.findViewById(R.id.iv_minus).setTag(goodItem.getGoodId());
				view.findViewById(R.id.iv_close).setTag(goodItem.getGoodId());
				
				// A non-null discount price takes precedence over the regular price. Both are
				// strings parsed with Float.parseFloat, which throws NumberFormatException on
				// non-numeric text.
				boolean isUseDiscountPrice = goodItem.getItem().getDiscount_price() != null;
				float price;
				if(isUseDiscountPrice){
					price = Float.parseFloat(goodItem.getItem().getDiscount_price());
				}else{
					price = Float.parseFloat(goodItem.getItem().getPrice());
				}
				
				final TextView titleTextView = (TextView)view.findViewById(R.id.tv_title);
				final TextView priceCountTextView = (TextView)view.findViewById(R.id.tv_price_count);
                final BackEditText countTextView = (BackEditText)view.findViewById(R.id.tv_count);
                countTextView.setTag(goodItem.getGoodId());
				TextView price2TextView = (TextView)view.findViewById(R.id.tv_price2);
				TextView discountPriceTextView = (TextView) view.findViewById(R.id.tv_discount_price);
				AlrafenImageView goodImageView = (AlrafenImageView)view.findViewById(R.id.iv_good);
				
				titleTextView.setText(goodItem.getItem().getName());

                if(activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
                    priceCountTextView.setText(activity.getString(R.string.by_request));
                }else{
                    // Example: count 3 at price 10.5 passes "31.5" to getPriceString.
                    priceCountTextView.setText(activity.getPriceString("" + (goodItem.getCount() * (price))));
                }
				countTextView.setText(""+goodItem.getCount());
				countTextView.setTextColor(activity.getSelectColor());
				
				// Every edit of the count text goes straight to recalculateCount, so partial input
				// is stored at once; an empty field stores 1 while the text stays empty until
				// focus leaves.
				countTextView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						recalculateCount(countTextView, priceCountTextView, totalCountTextView, totalPriceTextView);
					}
				});

                // On focus loss the stored count is written back into the field, so an empty or
                // "0" entry is shown as 1 and an out-of-range entry returns to the previous count.
                countTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus){
                            recalculateCount(countTextView, priceCountTextView, totalCountTextView, totalPriceTextView);

                            BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String) countTextView.getTag());
                            if(item != null) {
                                countTextView.setText(String.valueOf(item.getCount()));
                            }
                        }
                    }
                });

                // Releasing Back while the keyboard is up commits the same way, then makes the
                // field unfocusable until it is touched again.
                countTextView.setKeyImeChangeListener(new BackEditText.KeyImeChange() {
                    @Override
                    public void onKeyIme(int keyCode, KeyEvent event) {
                        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                            recalculateCount(countTextView, priceCountTextView, totalCountTextView, totalPriceTextView);

                            BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String) countTextView.getTag());
                            if(item != null) {
                                countTextView.setText(String.valueOf(item.getCount()));
                                countTextView.setFocusable(false);
                            }
                        }
                    }
                });

                // Restores focusability that the Back and Done handlers removed; returning false
                // lets the EditText still process the touch and take focus.
                countTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        countTextView.setFocusableInTouchMode(true);
                        return false;
                    }
                });

                // Only the Done action is consumed: it commits and normalises the text, hides the
                // keyboard and drops focusability. Other actions fall through to default handling.
                countTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            recalculateCount(countTextView, priceCountTextView, totalCountTextView, totalPriceTextView);

                            BasketData.GoodItem item = activity.getBasketData().getGoodItemById((String) countTextView.getTag());
                            countTextView.setText(String.valueOf(item.getCount()));
                            activity.hideKeyboard();
                            countTextView.setFocusable(false);
                            return true;
                        }
                        return false;
                    }
                });
				
				
				// With a discount the regular price is shown struck through beside the discount
				// price; without one the discount view is hidden and the strike flag is cleared
				// only if it is set.
				if(activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1){
					price2TextView.setText("");
					discountPriceTextView.setVisibility(View.GONE);
				} else if(isUseDiscountPrice){
					price2TextView.setText(activity.getPriceString(""+Float.parseFloat(goodItem.getItem().getPrice()), false));
					discountPriceTextView.setText(activity.getPriceString(""+Float.parseFloat(goodItem.getItem().getDiscount_price())));
					price2TextView.setPaintFlags(price2TextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					price2TextView.setText(activity.getPriceString(""+price));
					discountPriceTextView.setVisibility(View.GONE);
					if((price2TextView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0){
						price2TextView.setPaintFlags(price2TextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);	
					}
				}

				// Uses the first photo's thumbnail: an existing cached file is decoded directly,
				// otherwise startImageTask fetches it. Items without photos keep the layout's
				// default image.
				if(goodItem.getItem().getPhotos().length > 0){
					if(!new File(activity.urlToFullImagePath(goodItem.getItem().getPhotos()[0].getThumbnail_url())).exists()){
						startImageTask(goodImageView, goodItem.getItem());
					}else{
						Bitmap bitmap = BitmapFactory.decodeFile(activity.urlToFullImagePath(goodItem.getItem().getPhotos()[0].getThumbnail_url()));
						goodImageView.setImageBitmap(bitmap);	
					}
				}
				
				ImageView plusImageView = (ImageView)view.findViewById(R.id.iv_plus);
				// Tints the white icon with the select colour through MULTIPLY blending.
				Drawable drawable = DrawableUtils.getFilteredDrawable(R.drawable.plus1_white, activity.getSelectColor(), PorterDuff.Mode.MULTIPLY, activity);
				plusImageView.setImageDrawable(drawable);
		    	// Press tints the background; release increments the stored count, persists it and
		    	// updates the field. Setting the text also fires the TextWatcher, which calls
		    	// recalculateCount as well.
		    	plusImageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
					        case MotionEvent.ACTION_DOWN:
					        	v.getBackground().setColorFilter(activity.getSelectColor(), PorterDuff.Mode.SRC_ATOP);
					        	v.invalidate();
					            break;
					        case MotionEvent.ACTION_UP:
					        	v.getBackground().clearColorFilter();
					        	v.invalidate();

					        	BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById((String)v.getTag());

					        	int count = goodItem.getCount();
                                count++;

                                goodItem.setCount(count);
                                activity.saveBasketToPreferences();
                                countTextView.setText(String.valueOf(count));
                                recalculateCount(countTextView, priceCountTextView, totalCountTextView, totalPriceTextView);
					            break;
					        default: 
					            break;
						    }
						return true;
					}
				});
		    	
		    	ImageView minusImageView = (ImageView)view.findViewById(R.id.iv_minus);
                drawable = DrawableUtils.getFilteredDrawable(R.drawable.minus1_white, activity.getSelectColor(), PorterDuff.Mode.MULTIPLY, activity);
                minusImageView.setImageDrawable(drawable);
		    	minusImageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
					        case MotionEvent.ACTION_DOWN:
					        	v.getBackground().setColorFilter(activity.getSelectColor(), PorterDuff.Mode.SRC_ATOP);
					        	v.invalidate();
					            break;
					        case MotionEvent.ACTION_UP:
					        	v.getBackground().clearColorFilter();
					        	v.invalidate();

					        	BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById((String) v.getTag());

					        	final int count = goodItem.getCount();
					        	// The minus button never goes below 1: count 2 becomes 1, count 1
					        	// stays unchanged. Only the close button removes an item.
					        	if(count - 1 > 0){
                                    int value = count - 1;
					        		goodItem.setCount(value);
					        		countTextView.setText(String.valueOf(value));
					        		activity.saveBasketToPreferences();
					        		recalculateCount(countTextView, priceCountTextView, totalCountTextView, totalPriceTextView);
					        	}
					            break;
					        default: 
					            break;
						    }
						return true;
					}
				});
		    	
				// Close removes the item by its tag, persists, and rebuilds the whole list, which
				// shows the empty-basket layout when the last item goes.
				view.findViewById(R.id.iv_close).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
					        case MotionEvent.ACTION_DOWN:
					        	((ImageView)v).setColorFilter(activity.getSelectColor(), PorterDuff.Mode.SRC_ATOP);
					        	v.invalidate();
					            break;
					        case MotionEvent.ACTION_UP:
					        	((ImageView)v).clearColorFilter();
					        	v.invalidate();

					        	activity.getBasketData().removeItemById((String)v.getTag());
					        	activity.saveBasketToPreferences();
					        	
					        	updateView();
					            break;
					        default: 
					            break;
						    }
						return true;
					}
				});
		    	
				layoutBasket.addView(view);
			}
		}
	}
	
	/**
	 * Takes the typed count and stores it. Empty text or 0 becomes 1. Text that is no int, such as
	 * "99999999999", keeps the count held before. Does nothing if the item is no longer in the
	 * basket.
	 */
	private void recalculateCount(EditText countTextView, TextView priceCountTextView, TextView totalCountTextView, TextView totalPriceTextView){
        BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById((String)countTextView.getTag());
        if(goodItem != null){
            int countElems = 1;
            if (!countTextView.getText().toString().isEmpty()) {
                try {
                    countElems = Integer.valueOf(countTextView.getText().toString());
                } catch (NumberFormatException e) {
                    countElems = goodItem.getCount();
                }
                if (countElems == 0) countElems = 1;
            }
            // The count is stored before prices are recomputed, because the total price and count
            // below are read back from BasketData.
            goodItem.setCount(countElems);
            activity.saveBasketToPreferences();

            boolean isUseDiscountPrice = goodItem.getItem().getDiscount_price() != null;
            float price;
            if (isUseDiscountPrice) {
                price = Float.parseFloat(goodItem.getItem().getDiscount_price());
            } else {
                price = Float.parseFloat(goodItem.getItem().getPrice());
            }
            if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
                priceCountTextView.setText(activity.getString(R.string.by_request));
                totalPriceTextView.setText(activity.getString(R.string.by_request));
            } else {
                priceCountTextView.setText(activity.getPriceString("" + (goodItem.getCount() * (price))));
                totalPriceTextView.setText(activity.getPriceString(activity.getBasketData().getTotalPrice()));
            }
            totalCountTextView.setText(activity.getBasketData().getTotalCount());
        }
	}

	private void setOnClickListener(View v){
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * findViewById returns the first view with id iv_good in the fragment, which is the image of
	 * the first row.
	 */
	public void updateImage(String filename){
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
    	
    	ImageView goodImageView = (ImageView)getView().findViewById(R.id.iv_good);
    	goodImageView.setImageBitmap(bitmap);
	}

    @Override
	public void loadImage(int row, String url, AlrafenImageView alrafenImageView, boolean waitAnimation) {
        if(!url.equalsIgnoreCase("false")){
            alrafenImageView.setImageUrl(url);
            String fileName = activity.urlToFullImagePath(url);
            AppLog.d("alrafen", "loadImage " + row + " " + fileName);
            File imgFile = new  File(fileName);

            if(imgFile.exists()){
                activity.getImageCache().put(fileName, BitmapFactory.decodeFile(imgFile.toString()));
                alrafenImageView.updateImage();
                if(alrafenImageView.isSlider()){
                    alrafenImageView.updateSliderLayoutParams();
                }
            }else{
                executeImageTask(activity, row, R.string.loading, url, alrafenImageView, waitAnimation);
            }
        }
	}
	
	/**
	 * Matches each basket item against the response by id; matched items receive the fresh item
	 * data, unmatched ids are collected and removed only after the loop so the list is not
	 * modified while being iterated. A null response skips the refresh but still runs the price
	 * check and rebuild.
	 */
	public void setItemsResponse(BasketResponse response){
        if(response != null) {
            List<String> removeIds = new ArrayList<String>();
            for(BasketData.GoodItem item : activity.getBasketData().getGoodItems()){
                ItemsResponse.Item tempItem = getItemByGoodItem(response, item);
                if(tempItem == null){
                    removeIds.add(item.getGoodId());
                }else{
                    BasketData.GoodItem goodItem = activity.getBasketData().getGoodItemById(item.getGoodId());
                    goodItem.setItem(tempItem);
                }
            }

            for(String id : removeIds){
                activity.getBasketData().removeItemById(id);
            }
        }

        // The totals are compared as strings; a change, such as "100.0" becoming "95.0", shows the
        // price-change notice and persists the basket.
        if(!oldPrice.equals(activity.getBasketData().getTotalPrice())){
            AlrafenUtils.showMessage(getActivity(), getResources().getString(R.string.price_is_change), R.string.attention, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            activity.saveBasketToPreferences();
        }

		updateView();
	}
	
	/**
	 * Linear search returning the first item whose id equals the good id ignoring case, or null
	 * when none matches.
	 */
	private ItemsResponse.Item getItemByGoodItem(BasketResponse response, BasketData.GoodItem goodItem){
		ItemsResponse.Item result = null;
		for(ItemsResponse.Item item : response.getItems()){
			if(goodItem.getGoodId().equalsIgnoreCase(item.getId())){
				result = item;
				break;
			}
		}
		return result;
	}
}
