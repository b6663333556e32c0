/*
 * Runs the shop's main screen. Fragments are swapped inside the fl_main container, and each back
 * stack entry is named after its fragment's tag. Taps on the six-tab bottom bar and on the action
 * bar icons all arrive in onTouch, which passes them to barClick. The bottom bar slides out of
 * view or back in. tabsDirection records which way the next slide goes, and registered
 * BottomBarListeners shrink or grow the content's bottom margin to match. The activity also holds
 * state that fragments share: server responses, the current catalog id, filter selections,
 * currencies, basket and history. A filter is cleared whenever a different catalog is opened.
 */
package ru.alrafen.in.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.bugsense.trace.BugSenseHandler;
import com.lid.android.commons.log.AppLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import ru.alrafen.starlinestore.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.alrafen.in.net.catalog.CatalogResponse;
import ru.alrafen.in.net.filters.FiltersReceiver;
import ru.alrafen.in.net.filters.FiltersResponse;
import ru.alrafen.in.net.filters.FiltersTask;
import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.info_page.InfoPageResponse;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.in.net.listnews.ListNewsResponse;
import ru.alrafen.in.net.shop.ShopBackgroundReceiver;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.other.AlrafenUtils;
import ru.alrafen.in.other.Preferences;
import ru.alrafen.in.ui.fragments.AddressesFragment;
import ru.alrafen.in.ui.fragments.BaseFragment;
import ru.alrafen.in.ui.fragments.BasketFragment;
import ru.alrafen.in.ui.fragments.BuyFragment;
import ru.alrafen.in.ui.fragments.CatalogFragment;
import ru.alrafen.in.ui.fragments.ConsultantFragment;
import ru.alrafen.in.ui.fragments.ContactsFragment;
import ru.alrafen.in.ui.fragments.FavoritesFragment;
import ru.alrafen.in.ui.fragments.FilterCustomFragment;
import ru.alrafen.in.ui.fragments.FilterFragment;
import ru.alrafen.in.ui.fragments.FilterPriceFragment;
import ru.alrafen.in.ui.fragments.FilterSortFragment;
import ru.alrafen.in.ui.fragments.GalleryFragment;
import ru.alrafen.in.ui.fragments.HistoryFragment;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.in.ui.fragments.InfoPagesFragment;
import ru.alrafen.in.ui.fragments.ItemsFragment;
import ru.alrafen.in.ui.fragments.ListNewsFragment;
import ru.alrafen.in.ui.fragments.LoyaltyFragment;
import ru.alrafen.in.ui.fragments.MergeParamFragment;
import ru.alrafen.in.ui.fragments.NewsFragment;
import ru.alrafen.in.ui.fragments.OrderFragment;
import ru.alrafen.in.ui.fragments.ShopFragment;
import ru.alrafen.in.ui.fragments.ShopSettingsFragment;
import ru.alrafen.in.ui.fragments.UrlFragment;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.init.InitReceiver;
import ru.alrafen.starlinestore.net.init.InitTask;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.History;
import ru.alrafen.starlinestore.other.IntentUtils;

/**
 * Touch handling goes through onTouch, which is registered on every tab and action bar icon.
 * onItemClick only writes a log line.
 */
public class MainActivity extends CommonActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, NetConstants {

    /**
     * These indexes match the order of the id arrays in initBottomBar, so TAB_X selects both
     * bottomLayouts[X] and bottomImageViews[X].
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_FAVORITES = 1;
    public static final int TAB_NEWS = 2;
    public static final int TAB_CONTACTS = 3;
    public static final int TAB_LOYALTY = 4;
    public static final int TAB_CONSULTANT = 5;

    /**
     * A value of +1 means the bar is visible and the next toggle slides it down by its height. A
     * value of -1 means it is hidden and the next toggle slides it up. The value is negated only
     * when a slide animation ends.
     */
    private int tabsDirection = 1;

    /**
     * The same ItemsFragment instance is reused across catalogs. Its "limit" argument and its
     * search field are reset on each showItemsFragment call.
     */
    private ItemsFragment itemsFragment;

    /**
     * Holds the catalog id of the last items list shown. showItemsFragment compares against it to
     * decide whether to drop the filter, and it is passed to the filter screen as the catalog id.
     */
    private String itemId;
    private String newsId;
    private String goodId;
    private String shopSid;
    private String term;

    private ShopFragment shopFragment;
    private CatalogFragment catalogFragment;
    private ItemsResponse itemsResponse;
    private ListNewsResponse listNewsResponse;
    private ListNewsFragment listNewsFragment;
    private NewsFragment newsFragment;
    private GalleryFragment galleryFragment;
    private BasketFragment basketFragment;
    private ContactsFragment contactsFragment;
    private LoyaltyFragment loyaltyFragment;
    private ConsultantFragment consultantFragment;
    private OrderFragment orderFragment;
    private InfoPagesFragment infoPagesFragment;
    private InfoPageResponse infoPageResponse;
    private CatalogResponse catalogResponse;
    private Location myLocation;

    private ImageLoader imageLoader;
    private BuyFragment buyFragment;
    private FilterFragment filterFragment;
    private InfoFragment infoFragment;
    private HistoryFragment historyFragment;
    private FavoritesFragment favoritesFragment;

    private History history;

    /**
     * Maps a currency code to its localized display name. The map is filled by createCurrencies
     * and read by getCurrency.
     */
    private HashMap<String, String> currencies = new HashMap<String, String>();

    /**
     * Set to null when Back is pressed while the buy screen is visible.
     */
    private ItemsResponse fullItemsResponse;

    /**
     * Order fields taken from the CART_FIELDS extra and handed on to BasketActivity unchanged.
     */
    private ArrayList<HistoryResponse.Order.Field> fields;
    private BasketData currentBasketData;
    /**
     * Text from a notification. An alert shows it in onCreate only when isConsultant is false.
     */
    public String notifyText;
    public boolean isConsultant;
    private int buttonColor;
    private FiltersResponse filterResponse;
    private Float filterPriceStart;
    private Float filterPriceEnd;
    private FilterSortFragment filterSortFragment;
    private FilterPriceFragment filterPriceFragment;
    /**
     * Maps a parameter filter id to its own map of value → selected flag. It is built by
     * resetParamFilters and read by getParamsString, and it becomes null after clearFilter.
     */
    private HashMap<String, HashMap<String, Boolean>> paramFilters;
    private FilterCustomFragment filterCustomFragment;
    private MergeParamFragment mergeParamFragment;
    private AddressesFragment addressesFragment;
    /**
     * A new receiver object is created in each onStart and unregistered in the matching onStop.
     */
    private BroadcastReceiver screenOnBroadcast;
    private static final String SHOP_FRAGMENT = "SHOP_FRAGMENT";

    /**
     * Shows a message to the user in a dialog with an OK button.
     */
    public static void showAlert(String message, Context con) {
        // Static, so any Context able to show a dialog can use it. The OK button only dismisses
        // the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(con);
        dialog.setMessage(message);
        dialog.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Set in onCreate when the launching intent carried cart items. setShopResponse checks it
     * once, clears it and then opens the basket.
     */
    private boolean isBasketMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls in setOnTouchListener and
        // setActionBarTouchListener, or those calls would get null views.
        setContentView(R.layout.main);

        preferences.setFilterId(null);

        setOnTouchListener(this);
        initActionBar(R.layout.shop_title);
        updateActionBar(false, false, false, false, false, false, false, false);
        setActionBarTouchListener();

        // All of the extras reads below come after readIntent() has run.
        readIntent();

        newsId = extras.getString("NEWS_ID");
        shopId = extras.getString("SHOP_ID");
        shopSid = extras.getString("SID");
        term = extras.getString("TERM");
        notifyText = extras.getString("NOTIFY_TEXT");
        isConsultant = extras.getBoolean("NOTIFY_IS_CONSULTANT");

        // Fills the same "SID" extra as shopSid. The value is also attached to BugSense crash
        // reports as "sid".
        sid = extras.getString("SID");
        BugSenseHandler.addCrashExtraData("sid", sid);

        // Each element of CART_ITEMS is later cast to ItemsResponse.Item, so any other element
        // type fails with a ClassCastException in the loop below.
        Object[] items = (Object[]) extras.getSerializable("CART_ITEMS");
        fields = (ArrayList<HistoryResponse.Order.Field>) extras.getSerializable("CART_FIELDS");

        // The first shop fragment is added rather than replaced, which makes it the bottom back
        // stack entry. onBackPressed finishes the activity instead of popping the last entry, so
        // this entry is not removed by Back.
        addShopFragment();

        // Runs before the cart rebuild below, which works on getBasketData(). onStart calls it
        // again.
        createBasketData();

        if (notifyText != null && !isConsultant) {
            showAlert(notifyText, this);
        }

        // Repeated items collapse into counts. For example, items [A, B, A] give A with count 2
        // and B with count 1.
        if (items != null) {
            isBasketMode = true;

            // Existing goods are removed first, so the intent's cart replaces the stored one
            // instead of merging with it.
            getBasketData().getGoodItems().clear();
            for (Object o : items) {
                ItemsResponse.Item item = (ItemsResponse.Item) o;
                if (getBasketData().exists(item.getId())) {
                    BasketData.GoodItem goodItem = getBasketData().getGoodItemById(item.getId());
                    goodItem.setCount(goodItem.getCount() + 1);
                } else {
                    BasketData.GoodItem goodItem = getBasketData().new GoodItem(item.getId(), item, 1);
                    getBasketData().getGoodItems().add(goodItem);
                }
            }
            // The rebuilt cart is stored before setShopResponse later opens BasketActivity.
            saveBasketToPreferences();
        }

        // Fragment commits above are only scheduled, so the image loader is configured before any
        // fragment view is created.
        initImageLoader();

        // history
        history = new History(this);
        history.loadHistoryList();

        createCurrencies();
    }

    /**
     * Only these three codes map to a name. Any other code makes getCurrency return null.
     */
    private void createCurrencies() {
        currencies.put("RUR", getString(R.string.rur));
        currencies.put("TMM", getString(R.string.tmm));
        currencies.put("USD", getString(R.string.usd));
    }

    /**
     * Both arrays start as null and are filled once by initBottomBar. They are indexed by the TAB_
     * constants.
     */
    private LinearLayout[] bottomLayouts;
    private ImageView[] bottomImageViews;

    /**
     * Looks up the tab views and registers a listener that animates the fl_main bottom margin in
     * step with the bar. It then shows the bar after 250 ms to set the first margin and padding.
     * setSelectedTab calls this only while bottomLayouts is null, so one listener is registered
     * per activity.
     */
    public void initBottomBar() {
        int[] linearLayoutIds = new int[]{
                R.id.ll_home,
                R.id.ll_favorites,
                R.id.ll_news_bar,
                R.id.ll_contacts,
                R.id.ll_loyality,
                R.id.ll_consultant,
        };
        int[] imageViewIds = new int[]{
                R.id.iv_home,
                R.id.iv_favorites,
                R.id.iv_news_bar,
                R.id.iv_contacts,
                R.id.iv_loyalty,
                R.id.iv_consultant,
        };
        // Both arrays take their size from linearLayoutIds, so imageViewIds must be at least as
        // long and in the same tab order.
        bottomLayouts = new LinearLayout[linearLayoutIds.length];
        bottomImageViews = new ImageView[linearLayoutIds.length];
        for (int i = 0; i < linearLayoutIds.length; i++) {
            bottomLayouts[i] = (LinearLayout) findViewById(linearLayoutIds[i]);
            bottomImageViews[i] = (ImageView) findViewById(imageViewIds[i]);
        }
        final View content = findViewById(R.id.fl_main);
        final BottomBarListener bottomBarListener = new BottomBarListener() {

            @Override
            public void hideBottomBar() {
                // Each frame sets the content's bottom margin to the animated value, which is zero
                // here. Only RelativeLayout and FrameLayout parameter types are updated.
                ValueAnimator animator = ValueAnimator.ofInt(0);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (content.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
                            params.setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
                            content.setLayoutParams(params);
                        } else if (content.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
                            params.setMargins(0, 0, 0, (Integer) animation.getAnimatedValue());
                            content.setLayoutParams(params);
                        }
                    }
                });
                animator.start();
                // set local padding
                content.setPadding(0, 0, 0, 0);
            }

            @Override
            public void showBottomBar() {
                // The margin runs from 0 up to the tab height minus the swipe handle height. For
                // example, with ll_tabs at 120 px and iv_swipe at 20 px it grows 0→100 over 300
                // ms. getHeight returns 0 before layout, so calling this too early yields a zero
                // margin.
                ValueAnimator animator = ValueAnimator.ofInt(getBottomBarHeight());
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // MarginLayoutParams covers both the RelativeLayout and the FrameLayout
                        // cases handled in hideBottomBar.
                        if (content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                            int bottomMargin = (Integer) animation.getAnimatedValue();
                            params.setMargins(0, 0, 0, bottomMargin);
                            content.setLayoutParams(params);
                        }
                    }
                });
                animator.start();
                // set local padding
                content.setPadding(0, 0, 0, getBottomBarSwipeHeight());
            }
        };
        addBottomBarListener(bottomBarListener);
        Handler handler = new Handler();
        // The 250 ms delay leaves time for layout to measure ll_tabs and iv_swipe, whose heights
        // showBottomBar reads.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setting bottom margin/padding
                bottomBarListener.showBottomBar();
            }
        }, 250);
    }

    /**
     * Paints the tab strip and the chosen tab with the shop's button color, and paints the other
     * icons white. It returns without changes until a shop response exists, because the color
     * comes from it. Color.parseColor throws IllegalArgumentException on an unparsable string.
     * selectedItem must be 0..5, or the final array access throws.
     */
    public void setSelectedTab(int selectedItem) {
        if (getShopResponse() == null) {
            return;
        }
        int selectColor = Color.parseColor(getShopResponse().getInfo().getParams().getButton_color());
        if (bottomLayouts == null) {
            initBottomBar();
        }
        // linear layout
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_tabs);
        if (linearLayout != null) {
            // MULTIPLY tinting turns white pixels of the drawable into selectColor and leaves
            // darker pixels darker.
            Drawable tabsDrawable = DrawableUtils.getFilteredDrawable(R.drawable.tab_back_white, selectColor, PorterDuff.Mode.MULTIPLY, this);
            linearLayout.setBackgroundDrawable(tabsDrawable);
        }
        // tab backgrounds
        for (int i = 0; i < bottomLayouts.length; i++) {
            if (i == selectedItem) {
                // find selected
                Drawable drawable = DrawableUtils.getFilteredDrawable(R.drawable.tab_back_selected_white, selectColor, PorterDuff.Mode.MULTIPLY, this);
                bottomLayouts[i].setBackgroundDrawable(drawable);
            } else {
                DrawableUtils.getFilteredDrawable(R.drawable.tab_back_white, selectColor, PorterDuff.Mode.MULTIPLY, this);
                bottomLayouts[i].setBackgroundResource(0);
            }
        }
        // make all bottom bar icons white
        bottomImageViews[0].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_catalog, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
        bottomImageViews[1].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_favorites, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
        bottomImageViews[2].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_news, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
        bottomImageViews[3].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_info, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
        bottomImageViews[4].setImageDrawable(DrawableUtils.getFilteredDrawable(getBottom_bar_loyalty(), Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
        bottomImageViews[5].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_consultant, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
        // paint active icon with button color
        int res = 0;
        switch (selectedItem) {
            case TAB_HOME:
                res = R.drawable.bottom_bar_catalog;
                break;
            case TAB_FAVORITES:
                res = R.drawable.bottom_bar_favorites;
                break;
            case TAB_NEWS:
                res = R.drawable.bottom_bar_news;
                break;
            case TAB_CONTACTS:
                res = R.drawable.bottom_bar_info;
                break;
            case TAB_LOYALTY:
                res = getBottom_bar_loyalty();
                break;
            case TAB_CONSULTANT:
                res = R.drawable.bottom_bar_consultant;
                break;
        }
        bottomImageViews[selectedItem].setImageDrawable(DrawableUtils.getFilteredDrawable(res, selectColor, PorterDuff.Mode.MULTIPLY, this));
    }

    /**
     * The swipe handle and all six tabs share one listener, and onTouch tells them apart by view
     * id.
     */
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        findViewById(R.id.iv_swipe).setOnTouchListener(onTouchListener);
        findViewById(R.id.ll_home).setOnTouchListener(onTouchListener);
        findViewById(R.id.ll_favorites).setOnTouchListener(onTouchListener);
        findViewById(R.id.ll_news_bar).setOnTouchListener(onTouchListener);
        findViewById(R.id.ll_contacts).setOnTouchListener(onTouchListener);
        findViewById(R.id.ll_loyality).setOnTouchListener(onTouchListener);
        findViewById(R.id.ll_consultant).setOnTouchListener(onTouchListener);
    }

    public int getTabsDirection() {
        return tabsDirection;
    }

    public void setTabsDirection(int tabsDirection) {
        this.tabsDirection = tabsDirection;
    }

    /**
     * Dispatches action bar and tab taps by view id. A tab tap empties the back stack before
     * showing its screen, so that screen becomes the only entry and Back then finishes the
     * activity. Each tab tap also restarts the shop task with false. The screen-on receiver passes
     * true instead.
     */
    public void barClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                clearBackStack();
                showShopFragment();
                // start task again
                getShopFragment().startTask(false, new ShopBackgroundReceiver<>(this));
                break;
            case R.id.ll_favorites:
                clearBackStack();
                showFavoriteFragment(null);
                getShopFragment().startTask(false, new ShopBackgroundReceiver<>(this));
                break;
            case R.id.ll_news_bar:
                clearBackStack();
                showListNewsFragment();
                getShopFragment().startTask(false, new ShopBackgroundReceiver<>(this));
                break;
            case R.id.ll_contacts:
                clearBackStack();
                showContactsFragment();
                getShopFragment().startTask(false, new ShopBackgroundReceiver<>(this));
                break;
            case R.id.ll_loyality:
                clearBackStack();
                showLoyaltyFragment();
                getShopFragment().startTask(false, new ShopBackgroundReceiver<>(this));
                break;
            case R.id.ll_consultant:
                clearBackStack();
                showConsultantFragment();
                getShopFragment().startTask(false, new ShopBackgroundReceiver<>(this));
                break;
            case R.id.iv_back:
                goBack();
                break;
            case R.id.iv_no:
                goBack();
                break;
            case R.id.tv_history:
                showHistoryFragment();
                break;
            // The confirm icon acts on whichever screen is visible. On the basket it checks the
            // minimal order, on the order info form it validates and sends, and on the filter it
            // applies the filter and goes back.
            case R.id.iv_yes:
                if (getBasketFragment() != null && getBasketFragment().isVisible()) {
                    if (getBasketData().getGoodItems().size() > 0) {
                        // For example, with a minimal order of 500 and a basket total of 450 the
                        // error dialog opens. With a total of 500 the info form opens, because
                        // equal totals pass. An empty basket does nothing.
                        if (getShopResponse().getInfo().getParams().getMinimal_order() <= getBasketData().getTotalPriceFloat()) {
                            showInfoFragment();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.error);
                            // The format string is a resource that receives the minimal order
                            // amount and the localized name of the shop's default currency.
                            builder.setMessage(String.format(getString(R.string.summ_cannot_be_less_than_d_s), getShopResponse().getInfo().getParams().getMinimal_order(), getCurrentCurrency()));
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                        }
                    }
                } else if (getInfoFragment() != null && getInfoFragment().isVisible()) {
                    if (getInfoFragment().isFieldsOK()) {
                        getInfoFragment().startOrderTask();
                        hideKeyboard();
                    } else {
                        getInfoFragment().showError();
                    }
                } else if (getFilterFragment() != null && getFilterFragment().isVisible()) {
                    // Marks the items list to request data again with the new filter once the back
                    // navigation returns to it.
                    itemsFragment.setNeedRequest(true);
                    goBack();
                }
                break;
            case R.id.iv_pda:
                finish();
                break;
            case R.id.iv_filter:
                showFilterFragment(getItemId());
                break;
            case R.id.iv_settings:
                showSettingsFragment();
                break;
            case R.id.iv_basket:
                startBasketActivity();
                break;
            case R.id.iv_call_consultant:
                callConsultant();
                break;
            case R.id.iv_repeat:
                showRepeatDialog();
                break;
        }
    }

    private void callConsultant() {
        IntentUtils.doCall(this, getShopResponse().getInfo().getParams().getConsultant_data().getPhone());
    }

    /**
     * Opens the basket screen and passes it the shop id, sid, raw button color string, whole shop
     * response and cart fields. A shop response must already be set. The slide-up transition
     * replaces the default activity animation.
     */
    public void startBasketActivity() {
        Intent intent = new Intent(this, BasketActivity.class);
        intent.putExtra("SHOP_ID", getShopId());
        intent.putExtra("SID", getSid());
        intent.putExtra("SELECT_COLOR", getShopResponse().getInfo().getParams().getButton_color());
        intent.putExtra("SHOP_RESPONSE", getShopResponse());
        intent.putExtra("CART_FIELDS", fields);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Asks whether to repeat an order. On yes, and only if orderFragment is set, it copies that
     * fragment's basket into the activity, stores it and opens the basket screen.
     */
    public void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (orderFragment != null) {
                    setBasketData(orderFragment.getBasketData());
                    saveBasketToPreferences();
                    startBasketActivity();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(R.string.repeat_order_question);
        builder.setCancelable(true);
        builder.create().show();
    }

    private FilterFragment getFilterFragment() {
        return filterFragment;
    }

    /**
     * Reuses one FilterFragment instance and sets its catalog id before the transaction. The back
     * stack entry name equals the tag, which getPreviousFragment relies on.
     */
    private void showFilterFragment(String catalogId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (filterFragment == null) {
            filterFragment = new FilterFragment();
        }
        // add arguments
        filterFragment.setCatalogId(catalogId);
        ft.replace(R.id.fl_main, filterFragment, "FilterFragment");
        ft.addToBackStack("FilterFragment");
        // commitAllowingStateLoss does not throw after the activity's state is saved. In that case
        // the transaction can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    private InfoFragment getInfoFragment() {
        return infoFragment;
    }

    /**
     * Like the other show methods, except that pending transactions run right away. infoFragment
     * is therefore attached when this returns, and barClick's later isVisible checks see it.
     */
    public void showInfoFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (infoFragment == null) {
            infoFragment = new InfoFragment();
        }
        ft.replace(R.id.fl_main, infoFragment, "InfoFragment");
        ft.addToBackStack("InfoFragment");
        ft.commitAllowingStateLoss();
        // wait to apply transaction
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showHistoryFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
        }
        ft.replace(R.id.fl_main, historyFragment, "HistoryFragment");
        ft.addToBackStack("HistoryFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Only the swipe handle toggles the bar. All other ids are ignored here and handled in
     * barClick.
     */
    private void swipeClick(View v) {
        switch (v.getId()) {
            case R.id.iv_swipe:
                showHideBottomBar();
                break;
        }
    }

    /**
     * Toggles only while the bar is hidden (direction 0 or less), so calling it while visible does
     * nothing. hideBottomBar is the mirror case.
     */
    public void showBottomBar() {
        if (getTabsDirection() <= 0) {
            showHideBottomBar();
        }
    }

    public void hideBottomBar() {
        if (getTabsDirection() > 0) {
            showHideBottomBar();
        }
    }

    /**
     * Hides with a zero-length slide, so the bar disappears at once. It does nothing when the bar
     * is already hidden.
     */
    public void hideBottomBarNoAnimation() {
        if (getTabsDirection() > 0) {
            showHideBottomBarNoAnimation();
        }
    }

    /**
     * The visible tab area is the whole ll_tabs height minus the swipe handle.
     */
    @SuppressLint("NewApi")
    private int getBottomBarHeight() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_tabs);
        return linearLayout.getHeight() - getBottomBarSwipeHeight();
    }

    private int getBottomBarSwipeHeight() {
        ImageView iv_swipe = (ImageView) findViewById(R.id.iv_swipe);
        return iv_swipe.getHeight();
    }

    /**
     * Toggles the bar. Listeners are told first: hide at once, show after 350 ms. They are told
     * whether or not a new slide starts below. The bar_bottom layout then slides by one tab height
     * over 300 ms, and when it ends the view is moved for real and tabsDirection is negated.
     */
    @SuppressLint("NewApi")
    private void showHideBottomBar() {
        if (getTabsDirection() > 0) {
            handleBottomBarHide();
        } else {
            handleBottomBarShow();
        }
        // now with animation
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bar_bottom);
        // if last animation not ends do not start new
        if (linearLayout.getAnimation() == null || !linearLayout.getAnimation().hasStarted() || linearLayout.getAnimation().hasEnded()) {
            LinearLayout ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
            final int height = ll_tabs.getHeight();
            // The target offset is direction × height. With an ll_tabs height of 120 px, hiding
            // (+1) slides down 120 px and showing (-1) slides up 120 px.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, getTabsDirection() * height);
            translateAnimation.setRepeatMode(0);
            translateAnimation.setDuration(300);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Fill-after holds the bar at its end offset until onAnimationEnd moves the view
                // itself.
                translateAnimation.setFillEnabled(true);
                translateAnimation.setFillAfter(true);
            } else {
                // pre honeycomb
                translateAnimation.setFillEnabled(true);
                translateAnimation.setFillAfter(true);
            }
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // put in a right position
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // setY applies the same offset to the view permanently. Fill is turned off
                        // afterwards so the offset is not counted twice.
                        linearLayout.setY(linearLayout.getY() + height * getTabsDirection());
                        animation.setFillAfter(false);
                    } else {
                        // pre honeycomb
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                        layoutParams.topMargin = layoutParams.topMargin - height * getTabsDirection();
                        linearLayout.setLayoutParams(layoutParams);
                        animation.setFillAfter(false);
                    }
                    // clear bottom margin or set
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_main);
                    if (fragment != null) {
                        int viewId = fragment.getResizedViewId();
                        // A resized view id of 0 or less means the fragment has no view whose
                        // bottom space must follow the bar.
                        if (viewId > 0) {
                            if (getTabsDirection() > 0) {
                                fragment.clearBottomSpace((MainActivity) fragment.getActivity(), fragment.getView(), viewId);
                            } else {
                                // check if enough space between linear layout bottom and margin
                                fragment.setBottomSpace((MainActivity) fragment.getActivity(), fragment.getView(), viewId);
                            }
                        }
                    }
                    // reverse
                    setTabsDirection(getTabsDirection() * -1);
                }
            });
            linearLayout.startAnimation(translateAnimation);
        }
    }

    @SuppressLint("NewApi")
    private void showHideBottomBarNoAnimation() {
        if (getTabsDirection() > 0) {
            handleBottomBarHide();
        } else {
            handleBottomBarShow();
        }
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bar_bottom);
        // if last animation not ends do not start new
        if (linearLayout.getAnimation() == null || !linearLayout.getAnimation().hasStarted() || linearLayout.getAnimation().hasEnded()) {
            LinearLayout ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
            final int height = ll_tabs.getHeight();
            // zero duration, so the bar moves at once
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, getTabsDirection() * height);
            translateAnimation.setRepeatMode(0);
            translateAnimation.setDuration(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                translateAnimation.setFillEnabled(true);
                translateAnimation.setFillAfter(true);
            } else {
                // pre honeycomb
                translateAnimation.setFillEnabled(true);
                translateAnimation.setFillAfter(true);
            }
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // put in a right position
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        linearLayout.setY(linearLayout.getY() + height * getTabsDirection());
                        animation.setFillAfter(false);
                    } else {
                        // pre honeycomb
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                        layoutParams.topMargin = layoutParams.topMargin - height * getTabsDirection();
                        linearLayout.setLayoutParams(layoutParams);
                        animation.setFillAfter(false);
                    }
                    // clear bottom margin or set
                    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_main);
                    if (fragment != null) {
                        int viewId = fragment.getResizedViewId();
                        if (viewId > 0) {
                            if (getTabsDirection() > 0) {
                                fragment.clearBottomSpace((MainActivity) fragment.getActivity(), fragment.getView(), viewId);
                            } else {
                                // check if enough space between linear layout bottom and margin
                                fragment.setBottomSpace((MainActivity) fragment.getActivity(), fragment.getView(), viewId);
                            }
                        }
                    }
                    // reverse
                    setTabsDirection(getTabsDirection() * -1);
                }
            });
            linearLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * On ACTION_DOWN a tab icon is tinted black as pressed feedback. On ACTION_UP the tap is
     * dispatched through swipeClick and barClick, then the tab icon is painted white again. Both
     * dispatchers switch on the view id, so each view triggers at most one action. Returning false
     * leaves the event to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            swipeClick(v);
            barClick(v);

            switch (v.getId()) {
                case R.id.ll_home:
                    // clear filters
                    ((ImageView) findViewById(R.id.iv_home)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_catalog, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_favorites:
                    // clear filters
                    ((ImageView) findViewById(R.id.iv_favorites)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_favorites, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_news_bar:
                    // clear filters
                    ((ImageView) findViewById(R.id.iv_news_bar)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_news, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_contacts:
                    // clear filters
                    ((ImageView) findViewById(R.id.iv_contacts)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_info, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_loyality:
                    // clear filters
                    ((ImageView) findViewById(R.id.iv_loyalty)).setImageDrawable(DrawableUtils.getFilteredDrawable(getBottom_bar_loyalty(), Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_consultant:
                    // clear filters
                    ((ImageView) findViewById(R.id.iv_consultant)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_consultant, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
                    break;
            }

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

            switch (v.getId()) {
                case R.id.ll_home:
                    ((ImageView) findViewById(R.id.iv_home)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_catalog, Color.BLACK, PorterDuff.Mode.MULTIPLY, this));

                    break;
                case R.id.ll_favorites:
                    ((ImageView) findViewById(R.id.iv_favorites)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_favorites, Color.BLACK, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_news_bar:
                    ((ImageView) findViewById(R.id.iv_news_bar)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_news, Color.BLACK, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_contacts:
                    ((ImageView) findViewById(R.id.iv_contacts)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_info, Color.BLACK, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_loyality:
                    ((ImageView) findViewById(R.id.iv_loyalty)).setImageDrawable(DrawableUtils.getFilteredDrawable(getBottom_bar_loyalty(), Color.BLACK, PorterDuff.Mode.MULTIPLY, this));
                    break;
                case R.id.ll_consultant:
                    ((ImageView) findViewById(R.id.iv_consultant)).setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_consultant, Color.BLACK, PorterDuff.Mode.MULTIPLY, this));
                    break;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        }
        return false;
    }

    /**
     * Every tab icon lookup goes through this method for the loyalty icon.
     */
    private int getBottom_bar_loyalty() {
        return R.drawable.bottom_bar_loyalty;
    }

    @Override
    public void setShopResponse(ShopResponse shopResponse) {
        super.setShopResponse(shopResponse);
        startInitTask();
        setButtonColor(Color.parseColor(shopResponse.getInfo().getParams().getButton_color()));

        // isBasketMode is set only in onCreate when a cart came with the intent. The first shop
        // response then opens BasketActivity.
        if (isBasketMode) {
            isBasketMode = false;
            startBasketActivity();
        }

        // loyalty
        if (shopResponse.getInfo().getParams().getLoyalty() != null) {
            findViewById(R.id.ll_loyality).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_loyality).setVisibility(View.VISIBLE);
        }
        // consultant
        if (shopResponse.getInfo().getParams().getConsultant_data() != null) {
            findViewById(R.id.ll_consultant).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_consultant).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps one BasketFragment instance. The same instance is shown on each call.
     */
    private void showBasketFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (basketFragment == null) {
            basketFragment = new BasketFragment();
        }
        ft.replace(R.id.fl_main, basketFragment, "BasketFragment");
        ft.addToBackStack("BasketFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Creates a fresh shop fragment on each call and adds it rather than replacing. Its tag is
     * SHOP_FRAGMENT while its back stack entry name is "ShopFragment".
     */
    public void addShopFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        shopFragment = new ShopFragment();
        ft.add(R.id.fl_main, shopFragment, SHOP_FRAGMENT);
        ft.addToBackStack("ShopFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Reuses the existing shop fragment and tags it "ShopFragment", which matches its back stack
     * entry name.
     */
    public void showShopFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shopFragment == null) {
            shopFragment = new ShopFragment();
        }
        ft.replace(R.id.fl_main, shopFragment, "ShopFragment");
        ft.addToBackStack("ShopFragment");
        ft.commitAllowingStateLoss();
    }

    public void showAddressesFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addressesFragment == null) {
            addressesFragment = new AddressesFragment();
        }
        ft.replace(R.id.fl_main, addressesFragment, "AddressesFragment");
        ft.addToBackStack("AddressesFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Passes the item id and the parameter name to MergeParamFragment as "PARAM_ITEM" and
     * "PARAM_PARAM" arguments, reusing one instance.
     */
    public void showParamFragment(ItemsResponse.Item item, ItemsResponse.Item.Param param) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mergeParamFragment == null) {
            mergeParamFragment = new MergeParamFragment();
        }
        Bundle args = new Bundle();
        args.putString("PARAM_ITEM", item.getId());
        args.putString("PARAM_PARAM", param.getParam());
        mergeParamFragment.setArguments(args);
        // load
        ft.replace(R.id.fl_main, mergeParamFragment, "MergeParamFragment");
        ft.addToBackStack("MergeParamFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Creates a new CatalogFragment on each call. The catalog id is given both as the "id"
     * argument and through setItemId.
     */
    public void showCatalogFragment(String id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        catalogFragment = new CatalogFragment();
        // add args
        Bundle args = new Bundle();
        args.putString("id", id);
        catalogFragment.setArguments(args);
        catalogFragment.setItemId(id);
        ft.replace(R.id.fl_main, catalogFragment, "CatalogFragment");
        ft.addToBackStack("CatalogFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * A new instance is created on each call. id may be null, as barClick passes, and the "id"
     * argument is then null.
     */
    public void showFavoriteFragment(String id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        favoritesFragment = new FavoritesFragment();
        // add args
        Bundle args = new Bundle();
        args.putString("id", id);
        favoritesFragment.setArguments(args);
        ft.replace(R.id.fl_main, favoritesFragment, "FavoritesFragment");
        ft.addToBackStack("FavoritesFragment");
        ft.commitAllowingStateLoss();
    }

    private void showListNewsFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (listNewsFragment == null) {
            listNewsFragment = new ListNewsFragment();
        }
        // When the fragment is already attached, it is removed in the same transaction so the
        // replace below adds it again.
        if (listNewsFragment.isAdded()) {
            // fragment already active
            ft.remove(listNewsFragment);
        }
        ft.replace(R.id.fl_main, listNewsFragment, "ListNewsFragment");
        ft.addToBackStack("ListNewsFragment");
        ft.commitAllowingStateLoss();
    }

    public void showFilterSortFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (filterSortFragment == null) {
            filterSortFragment = new FilterSortFragment();
        }
        ft.replace(R.id.fl_main, filterSortFragment, "FilterSortFragment");
        ft.addToBackStack("FilterSortFragment");
        ft.commitAllowingStateLoss();
    }

    public void showFilterPriceFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (filterPriceFragment == null) {
            filterPriceFragment = new FilterPriceFragment();
        }
        ft.replace(R.id.fl_main, filterPriceFragment, "FilterPriceFragment");
        ft.addToBackStack("FilterPriceFragment");
        ft.commitAllowingStateLoss();
    }

    public void showFilterCustomFragment(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (filterCustomFragment == null) {
            filterCustomFragment = new FilterCustomFragment();
        }
        // The parameter index is set on the reused instance before it is shown.
        filterCustomFragment.setParamNumber(index);
        ft.replace(R.id.fl_main, filterCustomFragment, "FilterCustomFragment");
        ft.addToBackStack("FilterCustomFragment");
        ft.commitAllowingStateLoss();
    }

    public ShopFragment getShopFragment() {
        return shopFragment;
    }

    public void setShopFragment(ShopFragment shopFragment) {
        this.shopFragment = shopFragment;
    }

    public CatalogFragment getCatalogFragment() {
        return catalogFragment;
    }

    public void setCatalogFragment(CatalogFragment catalogFragment) {
        this.catalogFragment = catalogFragment;
    }

    public CatalogResponse getCatalogResponse() {
        return catalogResponse;
    }

    public void setCatalogResponse(CatalogResponse catalogResponse) {
        this.catalogResponse = catalogResponse;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listview clicks
        AppLog.d("alrafen", "onItemClick");
    }

    /**
     * catalogId must not be null, because equals is called on it. Any change of catalog drops the
     * filter. For example, itemId "12" followed by catalogId "15" clears it, while "12" again
     * keeps it. The first call, with itemId null, also clears it.
     */
    public void showItemsFragment(String catalogId, String limit) {
        // A filter belongs to its catalog: another catalog starts without one.
        if (!catalogId.equals(itemId)) {
            clearFilter();
        }
        itemId = catalogId;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (itemsFragment == null) {
            itemsFragment = new ItemsFragment();
            // add arguments
            Bundle args = new Bundle();
            args.putString("limit", limit);
            itemsFragment.setArguments(args);
        } else {
            // getArguments returns the fragment's own Bundle, so putString updates "limit" even
            // when setArguments below throws IllegalStateException because the fragment is already
            // active.
            Bundle args = itemsFragment.getArguments();
            args.putString("limit", limit);
            try {
                itemsFragment.setArguments(args);
            } catch (IllegalStateException e) {
                AppLog.d("alrafen", "itemsFragment already active!");
            }
        }
        // The reused list loses any search text and is marked to request data again for the new
        // catalog and limit.
        itemsFragment.clearSearchField();
        itemsFragment.setNeedRequest(true);
        ft.replace(R.id.fl_main, itemsFragment, "ItemsFragment");
        ft.addToBackStack("ItemsFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Stores the news id that getNewsId returns. With toBackStack false the screen replaces the
     * current one without a back stack entry, so Back then pops the entry below it.
     */
    public void showNewsFragment(String id, boolean toBackStack) {
        newsId = id;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (newsFragment == null) {
            newsFragment = new NewsFragment();
        }
        ft.replace(R.id.fl_main, newsFragment, "NewsFragment");
        if (toBackStack) {
            ft.addToBackStack("NewsFragment");
        }
        ft.commitAllowingStateLoss();
    }

    public void showContactsFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (contactsFragment == null) {
            contactsFragment = new ContactsFragment();
        }
        ft.replace(R.id.fl_main, contactsFragment, "ContactsFragment");
        ft.addToBackStack("ContactsFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * The loyalty URL is read from the shop response only when the fragment is first created, and
     * it requires loyalty data to be present. Later shop responses do not change it.
     */
    public void showLoyaltyFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (loyaltyFragment == null) {
            loyaltyFragment = new LoyaltyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", getShopResponse().getInfo().getParams().getLoyalty().getUrl());
            loyaltyFragment.setArguments(bundle);
        }
        ft.replace(R.id.fl_main, loyaltyFragment, "LoyaltyFragment");
        ft.addToBackStack("LoyaltyFragment");
        ft.commitAllowingStateLoss();
    }

    public void showConsultantFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (consultantFragment == null) {
            consultantFragment = new ConsultantFragment();
        }
        ft.replace(R.id.fl_main, consultantFragment, "ConsultantFragment");
        ft.addToBackStack("ConsultantFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * A new settings fragment is created on each call.
     */
    public void showSettingsFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ShopSettingsFragment fragment = new ShopSettingsFragment();
        ft.replace(R.id.fl_main, fragment, "ShopSettingsFragment");
        ft.addToBackStack("ShopSettingsFragment");
        ft.commitAllowingStateLoss();
    }

    public void showInfoPagesFragment(int infoItemId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (infoPagesFragment == null) {
            infoPagesFragment = new InfoPagesFragment();
        }
        // add args
        Bundle args = new Bundle();
        args.putInt("id", infoItemId);
        infoPagesFragment.setArguments(args);
        ft.replace(R.id.fl_main, infoPagesFragment, "InfoPagesFragment");
        ft.addToBackStack("InfoPagesFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * A new UrlFragment carrying the given URL is created on each call.
     */
    public void showUrlFragment(String url) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        UrlFragment fragment = new UrlFragment();
        // add args
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        ft.replace(R.id.fl_main, fragment, "UrlFragment");
        ft.addToBackStack("UrlFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Stores goodId for getGoodId and sets the favorite flag and the item on the single
     * BuyFragment before it is shown.
     */
    public void showBuyFragment(String goodId, ItemsResponse.Item item, String itemId, boolean isFavorite) {
        this.goodId = goodId;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (buyFragment == null) {
            buyFragment = new BuyFragment();
        }
        buyFragment.setFavorite(isFavorite);
        // The passed item is changed in place: its alrafen category becomes itemId.
        item.setAlrafen_category(itemId);
        buyFragment.setItem(item);
        ft.replace(R.id.fl_main, buyFragment, "BuyFragment");
        ft.addToBackStack("BuyFragment");
        ft.commitAllowingStateLoss();

    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ItemsFragment getItemsFragment() {
        return itemsFragment;
    }

    public void setItemsFragment(ItemsFragment itemsFragment) {
        this.itemsFragment = itemsFragment;
    }

    public ItemsResponse getItemsResponse() {
        return itemsResponse;
    }

    public void setItemsResponse(ItemsResponse itemsResponse) {
        this.itemsResponse = itemsResponse;
    }

    public void setListNewsResponse(ListNewsResponse listNewsResponse) {
        this.listNewsResponse = listNewsResponse;
    }

    public ListNewsResponse getListNewsResponse() {
        return listNewsResponse;
    }

    public ListNewsFragment getListNewsFragment() {
        return listNewsFragment;
    }

    public void setListNewsFragment(ListNewsFragment listNewsFragment) {
        this.listNewsFragment = listNewsFragment;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    /**
     * These action bar icons share onTouch, which routes them through barClick by id.
     */
    public void setActionBarTouchListener() {
        findViewById(R.id.iv_pda).setOnTouchListener(this);
        findViewById(R.id.iv_basket).setOnTouchListener(this);
        findViewById(R.id.iv_back).setOnTouchListener(this);
        findViewById(R.id.iv_yes).setOnTouchListener(this);
        findViewById(R.id.iv_no).setOnTouchListener(this);
        findViewById(R.id.iv_filter).setOnTouchListener(this);
        findViewById(R.id.tv_history).setOnTouchListener(this);
        findViewById(R.id.iv_repeat).setOnTouchListener(this);
        findViewById(R.id.iv_settings).setOnTouchListener(this);
        findViewById(R.id.iv_call_consultant).setOnTouchListener(this);
    }

    public BuyFragment getBuyFragment() {
        return buyFragment;
    }

    public BasketFragment getBasketFragment() {
        return basketFragment;
    }

    public GalleryFragment getGalleryFragment() {
        return galleryFragment;
    }

    public void showGalleryFragment(ItemsResponse.Item item) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment();
        }
        // The item is set before the transaction. When the fragment is already attached it is
        // removed first, so the replace adds it again.
        galleryFragment.setItem(item);
        if (galleryFragment.isAdded()) {
            // fragment already active
            ft.remove(galleryFragment);
        }
        ft.replace(R.id.fl_main, galleryFragment, "GalleryFragment");
        ft.addToBackStack("GalleryFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment under the top one by looking up the second-from-top entry's name as a
     * tag. With entries [ShopFragment, ItemsFragment, BuyFragment] it returns the fragment tagged
     * ItemsFragment. With fewer than two entries it returns null, and it also returns null when no
     * fragment carries that tag.
     */
    public Fragment getPreviousFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() < 2) {
            return null;
        }
        // the back stack entry name is the fragment tag
        FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2);
        return fm.findFragmentByTag(backEntry.getName());
    }

    public NewsFragment getNewsFragment() {
        return newsFragment;
    }

    public void setNewsFragment(NewsFragment newsFragment) {
        this.newsFragment = newsFragment;
    }

    /**
     * A visible filter screen marks the items list to request data again, and leaving the buy
     * screen drops the full items response. With one entry or none the activity finishes, so Back
     * never pops the bottom fragment and never leaves fl_main empty.
     */
    @Override
    public void onBackPressed() {
        if (getFilterFragment() != null && getFilterFragment().isVisible()) {
            itemsFragment.setNeedRequest(true);
        }
        if (getBuyFragment() != null && getBuyFragment().isVisible()) {
            setFullItemsResponse(null);
        }
        FragmentManager fm = getSupportFragmentManager();
        AppLog.d("alrafen", "fm.getBackStackEntryCount()=" + fm.getBackStackEntryCount());
        logBacks();
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            logBacks();
            super.onBackPressed();
        }
    }

    /**
     * The hardware menu key toggles the bottom bar and consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showHideBottomBar();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Writes each back stack entry to the debug log, or "empty" when there are none.
     */
    public void logBacks() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            AppLog.d("alrafen", "empty");
        } else {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                AppLog.d("alrafen", "i=" + i + ", " + fragmentManager.getBackStackEntryAt(i).toString());
            }
        }
    }

    /**
     * Pops entries one at a time until none remain. popBackStackImmediate throws
     * IllegalStateException once the activity's state is saved. The catch then stops the loop and
     * leaves the remaining entries in place.
     */
    public void clearBackStack() {

        logBacks();

        try {
            FragmentManager fm = getSupportFragmentManager();
            while (fm.getBackStackEntryCount() != 0) {
                fm.popBackStackImmediate();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        logBacks();
    }

    public InfoPageResponse getInfoPageResponse() {
        return infoPageResponse;
    }

    public void setInfoPageResponse(InfoPageResponse infoPageResponse) {
        this.infoPageResponse = infoPageResponse;
    }

    /**
     * When the bar is hidden (direction below 0), the bottom space of the ll_items view is
     * cleared. Otherwise bottom space is set on the view with the given id.
     */
    public void updateBottomBar(BaseFragment baseFragment, View view, int id) {
        if (getTabsDirection() < 0) {
            // check if no space between linear layout bottom and margin
            baseFragment.clearBottomSpace(this, view, R.id.ll_items);
        } else {
            // check if enough space between linear layout bottom and margin
            baseFragment.setBottomSpace(this, view, id);
        }
    }

    /**
     * Both overloads show a titled error dialog whose OK button only closes it. This one takes a
     * string resource id.
     */
    public void showErrorMessage(int errorId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(errorId));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    public void showErrorMessage(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name in app storage, and the text is written
     * in the platform default charset. Failures are logged and not thrown, and the writer is
     * closed in finally.
     */
    public void writeToFile(String data, String fileName) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(fileName, MODE_PRIVATE));
            try {
                outputStreamWriter.write(data);
            } finally {
                outputStreamWriter.close();
            }
        } catch (IOException e) {
            AppLog.e("alrafen", "File write failed: " + e.toString());
        }
    }

    /**
     * Lines are joined without separators, so a file holding "a" and "b" on two lines reads back
     * as "ab". A missing or unreadable file is logged and returns "".
     */
    public String readFromFile(String fileName) {
        String ret = "";
        try {
            InputStream inputStream = openFileInput(fileName);
            if (inputStream != null) {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                    ret = stringBuilder.toString();
                } finally {
                    inputStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            AppLog.e("alrafen", "File not found: " + e.toString());
        } catch (IOException e) {
            AppLog.e("alrafen", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /**
     * Builds the receiver that onStart registers. When the screen turns on and a shop fragment
     * exists, the shop task is started again with true.
     */
    public void createScreenOnReceiver() {
        screenOnBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.i("[BroadcastReceiver]", "MyReceiver");
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    AppLog.i("[BroadcastReceiver]", "Screen ON");
                    // start task again
                    if (getShopFragment() != null) {
                        getShopFragment().startTask(true, new ShopBackgroundReceiver<>(context));
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    AppLog.i("[BroadcastReceiver]", "Screen OFF");
                }
            }
        };
    }

    /**
     * Each start warns when there is no connection, recreates the basket data, refreshes the
     * action bar counter and registers a fresh screen-on receiver. onStop unregisters that same
     * receiver, so the two calls must stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // check internet connection at start time
        if (!internetAvailable()) {
            AlrafenUtils.showMessage(this, getString(R.string.internet_not_available), R.string.error, null);
        }

        createBasketData();

        updateActionBarCounter();

        createScreenOnReceiver();
        registerReceiver(screenOnBroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(screenOnBroadcast);
    }

    public History getHistory() {
        return history;
    }

    public void setHistory(History history) {
        this.history = history;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(Location location) {
        myLocation = location;
    }

    /**
     * Configures the shared ImageLoader singleton with memory and disk caching on by default.
     * Images are kept in a 2 MB memory cache that evicts by use frequency and in an unlimited disk
     * cache. Up to 10 threads at priority 3 download them, with a 15 s connect timeout and a 60 s
     * read timeout.
     */
    public void initImageLoader() {
        // Images are cached under files/alrafen/images in app storage. mkdirs does nothing if the
        // folder exists.
        File cacheDir = new File(getFilesDir() + "/alrafen/images/");
        cacheDir.mkdirs();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                .imageDownloader(new BaseImageDownloader(this, 15 * 1000, 60 * 1000)).discCache(new UnlimitedDiscCache(cacheDir)).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public HashMap<String, String> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(HashMap<String, String> currencies) {
        this.currencies = currencies;
    }

    public String getCurrency(String key) {
        return getCurrencies().get(key);
    }

    /**
     * Looks up the shop's default currency code in the currency map. For example, "USD" gives the
     * text of R.string.usd, and an unlisted code gives null.
     */
    public String getCurrentCurrency() {
        String key = getShopResponse().getInfo().getParams().getDefault_currency();
        return getCurrency(key);
    }

    /**
     * Does nothing without a shop response or once AlrafenModel's stamp is set. The init task
     * therefore starts only while the stamp is still null.
     */
    public void startInitTask() {
        if (getShopResponse() == null || AlrafenModel.getInstance().stamp != null) {
            return;
        }
        new InitTask(this, new InitReceiver<>(this)).execute();
    }

    /**
     * Runs the filters request for one catalog with a loading message. The receiver gets the
     * filter fragment so it can deliver the result there.
     */
    public void startFiltersTask(FilterFragment fragment, String catalogId) {
        FiltersTask filterTask = new FiltersTask(this, new FiltersReceiver<>(this, fragment), R.string.loading, catalogId);
        filterTask.execute();
    }

    /**
     * Проверяем версию приложения
     */
    public void checkVersion() {
        // This Preferences instance is separate from the inherited preferences field that
        // clearCache uses. For example, a stored version of 5 and a current version of 6 clear the
        // cache and store 6. Equal or lower versions change nothing.
        Preferences preferences = new Preferences(this, null);
        int lastVersion = preferences.getLastVersion();
        int currentVersion = getCurrentVersion();
        if (currentVersion > lastVersion) {
            // Действия при обновлении
            // Например, очищаем кеш с json магазина
            clearCache();
            preferences.setLastVersion(currentVersion);
        }
    }

    /**
     * Очищаем кеш json. Вызываем этот метод когда изменилась версия приложения.
     */
    public void clearCache() {
        // The stored last-update time for the current shop id is reset to 0, and the JSON cache
        // directory is removed.
        preferences.setLastUpdate(0L, getShopId());
        // Directory and its content will be deleted
        String path = getFullJSONPath("");
        File jsonCacheDir = new File(path);
        deleteRecursive(jsonCacheDir);
    }

    public String getShopSid() {
        return shopSid;
    }

    public void setShopSid(String shopSid) {
        this.shopSid = shopSid;
    }

    /**
     * True when the shop was opened from the city list (ScopesActivity passes CITY_MODE).
     */
    public boolean isCityMode() {
        // Read from the intent extras on each call. It is false when CITY_MODE is absent.
        return extras.getBoolean("CITY_MODE");
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    /**
     * Gives a title a tinted underline background, full width and 5 dip margins on each side. The
     * new parameters are LinearLayout ones, so the TextView should sit in a LinearLayout.
     * getDimension returns pixels, and the cast drops any fraction.
     */
    public void setUnderlineTextView(TextView textView) {
        // set drawable
        Drawable titleBackDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, getButtonColor(), PorterDuff.Mode.MULTIPLY, this);
        textView.setBackgroundDrawable(titleBackDrawable);
        // top left bottom right
        int dip5 = (int) getResources().getDimension(R.dimen.dip5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dip5, dip5, dip5, dip5);
        textView.setLayoutParams(layoutParams);
    }

    public FiltersResponse getFilterResponse() {
        return filterResponse;
    }

    public void setFilterResponse(FiltersResponse filterResponse) {
        this.filterResponse = filterResponse;
    }

    public Float getFilterPriceStart() {
        return filterPriceStart;
    }

    public void setFilterPriceStart(Float filterPriceStart) {
        this.filterPriceStart = filterPriceStart;
    }

    public Float getFilterPriceEnd() {
        return filterPriceEnd;
    }

    public void setFilterPriceEnd(Float filterPriceEnd) {
        this.filterPriceEnd = filterPriceEnd;
    }

    public FilterSortFragment getFilterSortFragment() {
        return filterSortFragment;
    }

    public void setFilterSortFragment(FilterSortFragment filterSortFragment) {
        this.filterSortFragment = filterSortFragment;
    }

    /**
     * Selects every value of every parameter filter. For example, filter id 7 with values red and
     * blue gives {"7": {red: true, blue: true}}. Numeric ids become string keys through + "". A
     * null response or null parameter filters leaves the current map unchanged.
     */
    public void resetParamFilters(FiltersResponse filtersResponse) {
        if (filtersResponse == null || filtersResponse.getParam_filters() == null) {
            return;
        }
        paramFilters = new HashMap<String, HashMap<String, Boolean>>();
        for (int i = 0; i < filtersResponse.getParam_filters().length; i++) {
            HashMap<String, Boolean> values = new HashMap<String, Boolean>(filtersResponse.getParam_filters()[i].getValues().length);
            for (int k = 0; k < filtersResponse.getParam_filters()[i].getValues().length; k++) {
                String value = filtersResponse.getParam_filters()[i].getValues()[k].getValue();
                values.put(value, true);
            }
            paramFilters.put(filtersResponse.getParam_filters()[i].getId() + "", values);
        }
    }

    /**
     * Builds the label for one parameter filter. paramFilters must be non-null, which is not the
     * case after clearFilter. For example, {red: true, blue: false} gives "red", all true gives
     * R.string.all, all false gives R.string.empty, and an unknown key gives R.string.all. Value
     * order follows HashMap iteration.
     */
    public String getParamsString(String key) {
        String result = "";
        boolean all = true;
        HashMap<String, Boolean> values = paramFilters.get(key);
        if (values != null) {
            for (String valuesKey : values.keySet()) {
                if (values.get(valuesKey)) {
                    result += valuesKey + ", ";
                } else {
                    all = false;
                }
            }
            if (result.isEmpty()) {
                result = getString(R.string.empty);
            } else if (all) {
                result = getString(R.string.all);
            } else {
                // remove ",
                result = result.substring(0, result.length() - 2);
            }
        } else {
            result = getString(R.string.all);
        }
        return result;
    }

    public HashMap<String, HashMap<String, Boolean>> getParamFilters() {
        return paramFilters;
    }

    public void setParamFilters(HashMap<String, HashMap<String, Boolean>> paramFilters) {
        this.paramFilters = paramFilters;
    }

    /**
     * Clears all filter state, including the filters response, and sets the sort value to 10.
     * showItemsFragment calls this when the catalog changes.
     */
    public void clearFilter() {
        getPreferences().setSort(10);
        setFilterPriceStart(null);
        setFilterPriceEnd(null);
        setParamFilters(null);
        setFilterResponse(null);
    }

    /**
     * Keeps the filters response but restores its full price range and selects every parameter
     * value. The sort value is set back to 10.
     */
    public void resetFilter() {
        getPreferences().setSort(10);
        if (getFilterResponse() != null && getFilterResponse().getPrice_filter() != null) {
            setFilterPriceStart(getFilterResponse().getPrice_filter().getStart());
            setFilterPriceEnd(getFilterResponse().getPrice_filter().getEnd());
        }
        resetParamFilters(getFilterResponse());
    }

    /**
     * BottomBarListeners told when the bar hides or shows. addBottomBarListener keeps out
     * duplicates.
     */
    private List<BottomBarListener> listeners = new ArrayList<BottomBarListener>();

    public interface BottomBarListener {

        void hideBottomBar();

        void showBottomBar();
    }

    public void addBottomBarListener(BottomBarListener bottomBarListener) {
        if (!listeners.contains(bottomBarListener)) {
            listeners.add(bottomBarListener);
        }
    }

    public void removeBottomBarListener(BottomBarListener bottomBarListener) {
        if (listeners.contains(bottomBarListener)) {
            listeners.remove(bottomBarListener);
        }
    }

    /**
     * Hide listeners run at once, so the content margin shrinks as the bar starts to slide away.
     */
    public void handleBottomBarHide() {
        for (BottomBarListener listener : listeners) {
            listener.hideBottomBar();
        }
    }

    /**
     * Show listeners run 350 ms later, after the 300 ms slide has finished, so the content margin
     * grows only once the bar is back.
     */
    public void handleBottomBarShow() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (BottomBarListener listener : listeners) {
                    listener.showBottomBar();
                }
            }
        }, 350);
    }

    public ItemsResponse getFullItemsResponse() {
        return fullItemsResponse;
    }

    public void setFullItemsResponse(ItemsResponse fullItemsResponse) {
        this.fullItemsResponse = fullItemsResponse;
    }

    /**
     * Holds a BasketData object set and read by other code. Nothing in this class reads it.
     */
    public BasketData getCurrentBasketData() {
        return currentBasketData;
    }

    public void setCurrentBasketData(BasketData currentBasketData) {
        this.currentBasketData = currentBasketData;
    }

}
