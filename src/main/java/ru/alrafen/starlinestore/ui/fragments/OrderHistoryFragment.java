/*
 * Shows the user's past orders as a list, with an empty-state panel and a loading view.
 * onCreateView inflates the layout, sets fonts, configures the shared image loader and sets the
 * action bar title. Each onStart hides the list and starts an OrderHistoryTask, and both the task
 * and its receiver are handed this fragment. updateViews then reads the stored response, chooses
 * between the empty panel and the list, and binds a fresh adapter whose row taps open a
 * ShopOrderFragment for that order.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import igor.shutrov.LoadingView;

import java.io.File;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.adapters.OrderHistoryAdapter;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryReceiver;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse.OrderHistoryItem;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryTask;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

public class OrderHistoryFragment extends DetailFragment {

	private ListView orderHistoryListView;
	private LinearLayout emptyLayout;
	private OrderHistoryResponse orderHistoryResponse;
	public ImageLoader imageLoader;
	private LoadingView waitLoadingView;
	private ActionBar actionBar;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.order_history_fragment,
				container, false);
		orderHistoryListView = (ListView) view
				.findViewById(R.id.orderHistoryListView);
		// Below Jelly Bean the overscroll header and footer drawables and the overscroll effect
		// are switched off; newer versions keep the defaults.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
			orderHistoryListView.setOverscrollFooter(null);
			orderHistoryListView.setOverscrollHeader(null);
			orderHistoryListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyView);
		// Each createFromAsset call loads a font file from assets; the two empty-state texts get
		// two different italic faces.
		Typeface typeface = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Roboto-Italic.ttf");
		TextView textView = (TextView) emptyLayout
				.findViewById(R.id.listEmptyTextView);
		textView.setTypeface(typeface);
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-LightItalic.ttf");
		textView = (TextView) emptyLayout
				.findViewById(R.id.didntOrderSaleTextView);
		textView.setTypeface(typeface);
		
		waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
		waitLoadingView.setLoadingImage(R.drawable.loading36);
		
		initImageLoader();
		initActionBar();
		return view;
	}

	/**
	 * Tool for image loading
	 */
	public void initImageLoader() {
		// Disk-cached images go under the app's internal files directory in alrafen/images; mkdirs
		// creates the path if needed, and its result is ignored, so an existing directory is fine.
		File file = getActivity().getFilesDir();
		File imgRootFile = new File(file + "/alrafen/images/");
		imgRootFile.mkdirs();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Ten loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3); the memory cache limit is 2 *
		// 1024 * 1024 = 2,097,152 bytes; downloads use a 15000 ms connect timeout and a 60000 ms
		// read timeout, and the disk cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(10).defaultDisplayImageOptions(options)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.imageDownloader(new BaseImageDownloader(getActivity(), 15000, 60000))
				.discCache(new UnlimitedDiscCache(imgRootFile))
				.build();
		// getInstance returns the process-wide singleton, so this field points at the same loader
		// any other screen uses.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	private void initActionBar(){
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.order_history);
		actionBar.setIcon(R.drawable.ic_action_bar_logo);
		actionBar.setDisplayShowCustomEnabled(false);
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		// The list stays hidden until updateViews decides what to show, so rows from the previous
		// visit are not shown while a new fetch runs.
		orderHistoryListView.setVisibility(View.GONE);
		startOrderHistoryTask();

	}

	private void startOrderHistoryTask() {
		// R.string.loading is passed to the task as the message shown while it runs.
		OrderHistoryReceiver<OrderHistoryResponse> receiver = new OrderHistoryReceiver<OrderHistoryResponse>(
				getActivity());
		receiver.setFragment(this);
		OrderHistoryTask orderTask = new OrderHistoryTask(getActivity(),
				receiver, R.string.loading);
		orderTask.setFragment(this);
		orderTask.execute();

	}

	@Override
	public void updateViews() {
		// Skips all view work once the fragment has no activity, for example when the task
		// finishes after the user has left.
		if (getSherlockActivity() != null) {
			// With no response, orders is null: the empty panel is then hidden and the list is
			// shown over a null array; an empty array shows the panel and hides the list.
			OrderHistoryItem[] orders = getOrderHistoryResponse() == null ? null
					: getOrderHistoryResponse().getOrders();
			emptyLayout.setVisibility(orders != null && orders.length == 0 ? View.VISIBLE
					: View.GONE);
			// A new adapter is built on each call, and taps on null items are ignored.
			OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(this, R.layout.order_history_item, orders) {
				@Override
				public void openOrder(OrderHistoryItem item) {
					if (item != null) {
						open(item);
					}
				}
			};
			orderHistoryListView.setVisibility(emptyLayout.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
			orderHistoryListView.setAdapter(orderHistoryAdapter);
			
			// Only when the order array holds orders, a one-shot layout listener places the
			// loading view under the rendered rows.
			if(orders != null && orders.length > 0){
				orderHistoryListView.getViewTreeObserver().addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							public void onGlobalLayout() {
								// The listener removes itself first so it runs once; API levels
								// below 16 only have the older removeGlobalOnLayoutListener name.
								if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
									orderHistoryListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}else{
									orderHistoryListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								// Runs only when the last adapter row is on screen; the heights of
								// the visible children are summed, so three rows of 120 px give a
								// top padding of 360 + 40 = 400.
								if (orderHistoryListView
										.getLastVisiblePosition() == orderHistoryAdapter
										.getCount() - 1) {
									int height = 0;
									for (int i = 0; i < orderHistoryListView
											.getChildCount(); i++) {
										height += orderHistoryListView
												.getChildAt(i).getHeight();
									}
									waitLoadingView.setPadding(0, height + 40, 0, 0);
								}
							}
						});
			}
		}
	}

	// set item to ShopOrderFragment and open it
	public void open(OrderHistoryItem item) {
		ShopOrderFragment shopOrderFragment = new ShopOrderFragment();
		shopOrderFragment.setItem(item);
		((AlrafenActivity) getSherlockActivity()).openFragment(shopOrderFragment);
	}

	public OrderHistoryResponse getOrderHistoryResponse() {
		return orderHistoryResponse;
	}

	public void setOrderHistoryResponse(
			OrderHistoryResponse orderHistoryResponse) {
		this.orderHistoryResponse = orderHistoryResponse;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public LoadingView getWaitLoadingView() {
		return waitLoadingView;
	}

	public void setWaitLoadingView(LoadingView waitLoadingView) {
		this.waitLoadingView = waitLoadingView;
	}
}
