/*
 * Gives every shop screen a common base: onCreate sets up preferences, the app database and the
 * model stamp, and readIntent fills extras. setShopResponse stores the loaded shop, takes shopId
 * from it and repaints the bar colour and logo. The basket lives in basketData. createBasketData
 * loads it and saveBasketToPreferences writes it back, both keyed by sid, which a subclass must
 * set before either call. initActionBar inflates the action bar as a custom view, and
 * updateActionBar only toggles buttons found in it; the counter, colour and logo methods read
 * basketData and shopResponse. The path helpers join the app files directory with directory
 * constants from NetConstants.
 */
package ru.alrafen.in.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.lid.android.commons.db.AppDatabase;
import com.lid.android.commons.db.RawResourceSchemeLoader;
import com.lid.android.commons.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.adapters.ImageCache;
import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.AlrafenUtils;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.other.Preferences;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Base of the shop screens: intent extras, preferences, the shop response, the basket kept in
 * preferences under the shop sid, the action bar built from shop_title, image and json paths.
 */
public class CommonActivity extends SherlockFragmentActivity implements NetConstants {

    protected Preferences preferences;
    protected Bundle extras;
    /**
     * Filled from the shop info in setShopResponse while still null; BuyFragment uses it for the
     * favourites table and the favourite file name.
     */
    protected String shopId;
    /**
     * Key of the saved basket in preferences; null until a subclass sets it, and createBasketData
     * and saveBasketToPreferences pass it on as it is.
     */
    protected String sid;

    private ShopResponse shopResponse;
    private BasketData basketData;
    /**
     * One cache per activity, handed to adapters and fragments through getImageCache.
     */
    private ImageCache<String, Bitmap> imageCache = new ImageCache<String, Bitmap>();

    /**
     * Urls with a download in flight (ImageTask).
     */
    public List<String> urls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use preferences right after super.onCreate.
        preferences = new Preferences(this, null);
        // Runs in onCreate of every subclass, so the database is ready before any access such as
        // FavoriteDBFacade in BuyFragment.
        AppDatabase.init(getApplicationContext(), ALRAFEN_SQL, new RawResourceSchemeLoader(R.raw.alrafen));
        AlrafenModel.getInstance().initStamp(getApplicationContext());
    }

    /**
     * Never leaves extras null: missing keys read as null or false.
     */
    public void readIntent() {
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public String getShopId() {
        return shopId;
    }

    public String getSid() {
        return sid;
    }

    public ShopResponse getShopResponse() {
        return shopResponse;
    }

    public void setShopResponse(ShopResponse shopResponse) {
        this.shopResponse = shopResponse;
        // No starter passes SHOP_ID, so it comes from the shop itself.
        if (shopId == null && shopResponse != null && shopResponse.getInfo() != null) {
            // The numeric id becomes a string by concatenation, e.g. id 42 gives "42"; a shopId
            // that is already set is never overwritten.
            shopId = shopResponse.getInfo().getId() + "";
        }
        // Both are redone here so the bar shows the shop whether initActionBar runs before or
        // after this call.
        updateActionBarColors();
        updateMiniLogo();
    }

    public BasketData getBasketData() {
        return basketData;
    }

    public void setBasketData(BasketData basketData) {
        this.basketData = basketData;
    }

    /**
     * Loads the basket saved for this shop, or starts an empty one.
     */
    public void createBasketData() {
        // Cleared first so that a failed parse falls through to an empty basket rather than
        // keeping the previous one.
        basketData = null;
        String json = preferences.getBasket(sid);
        if (json != null) {
            try {
                // Any parse error is only logged; the caller always ends up with a non-null
                // basket.
                basketData = new Gson().fromJson(json, BasketData.class);
            } catch (Exception e) {
                AppLog.e("alrafen", "basket: " + e.getMessage());
            }
        }
        if (basketData == null) {
            basketData = new BasketData();
        }
    }

    public void saveBasketToPreferences() {
        if (basketData != null) {
            // Overwrites the stored json for this sid with the whole basket, so it must be called
            // after every change, as BuyFragment.addToBasket does.
            preferences.setBasket(sid, basketData.getJsonString());
        }
    }

    public void initActionBar(int layoutResId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated without a parent, so the MATCH_PARENT params on the next line decide its size.
        View view = getLayoutInflater().inflate(layoutResId, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Applied at once so that a bar built after the shop is set still gets the shop colour.
        updateActionBarColors();
    }

    /**
     * Shows or hides the action bar buttons: back, filter, pda (leave the shop), basket, no,
     * history, repeat, yes. The consultant call button is hidden here; the consultant screen
     * shows it itself.
     */
    public void updateActionBar(boolean back, boolean filter, boolean pda, boolean basket,
                                boolean no, boolean history, boolean repeat, boolean yes) {
        updateActionBar(back, filter, pda, basket, no, history, repeat, yes, false);
    }

    /**
     * As above, the ninth flag shows the shop settings button.
     */
    public void updateActionBar(boolean back, boolean filter, boolean pda, boolean basket,
                                boolean no, boolean history, boolean repeat, boolean yes, boolean settings) {
        setVisible(R.id.iv_back, back);
        setVisible(R.id.iv_filter, filter);
        setVisible(R.id.iv_pda, pda);
        setVisible(R.id.fl_basket, basket);
        setVisible(R.id.iv_no, no);
        setVisible(R.id.tv_history, history);
        setVisible(R.id.iv_repeat, repeat);
        setVisible(R.id.iv_yes, yes);
        setVisible(R.id.iv_settings, settings);
        // Hidden on every call, whatever the flags are.
        setVisible(R.id.iv_call_consultant, false);
        // Every visibility update also refreshes the basket count.
        updateActionBarCounter();
    }

    /**
     * Ids missing from the current layout are skipped, so layouts without some of the buttons
     * still work.
     */
    private void setVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Number of goods in the basket on the basket button; hidden when the basket is empty.
     */
    public void updateActionBarCounter() {
        TextView counter = (TextView) findViewById(R.id.tv_basket_count);
        if (counter == null) {
            return;
        }
        int count = 0;
        if (basketData != null) {
            for (BasketData.GoodItem goodItem : basketData.getGoodItems()) {
                // Sums quantities, not rows: two goods with counts 2 and 3 show 5.
                count += goodItem.getCount();
            }
        }
        counter.setText(count + "");
        counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The shop colour when the shop is known, otherwise the default bar colour.
     */
    public void updateActionBarColors() {
        int color = getResources().getColor(R.color.action_bar_default);
        if (shopResponse != null && shopResponse.getInfo() != null && shopResponse.getInfo().getParams() != null) {
            try {
                // parseColor accepts strings such as "#FF8800"; a null, empty or malformed value
                // throws, and the default colour stays.
                color = Color.parseColor(shopResponse.getInfo().getParams().getButton_color());
            } catch (Exception e) {
                AppLog.e("alrafen", "button color: " + e.getMessage());
            }
        }
        // A new drawable is set on every call, so calling this again after a shop change repaints
        // the bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Puts the downloaded shop logo into the action bar.
     */
    public void updateMiniLogo() {
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        // Returns quietly when the layout has no logo view or the shop is not set yet;
        // setShopResponse calls this again once it is.
        if (logo == null || shopResponse == null || shopResponse.getInfo() == null) {
            return;
        }
        String url = shopResponse.getInfo().getLogotype_thumbnail();
        if (url == null || url.length() == 0) {
            return;
        }
        // Only reads the local file at the path ImageTask uses and never downloads; if no file is
        // there, the logo stays as it is.
        String path = urlToFullImagePath(url);
        if (new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                logo.setImageBitmap(bitmap);
                logo.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getFullImagePath(String fileName) {
        // Plain concatenation: IMAGES_DIR must carry its own separators, since nothing is added
        // between the parts.
        return getFilesDir() + IMAGES_DIR + fileName;
    }

    /**
     * The file ImageTask saves the url (or its path) to.
     */
    public String urlToFullImagePath(String url) {
        return getFullImagePath(AlrafenUtils.getFilename(url));
    }

    public ImageCache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    public String getFullJSONPath(String fileName) {
        return getFilesDir() + JSON_DIR + fileName;
    }

    /**
     * Depth first: children go before their directory, because a non-empty directory cannot be
     * deleted; a failed delete is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, and the directory itself is still tried.
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    public int getCurrentVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version.
            return 0;
        }
    }

    public boolean internetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view, the decor view supplies the window token, so the call still goes
        // through.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same as the back key: pops at once, and the subclass finishes at the last entry.
     */
    public void goBack() {
        onBackPressed();
    }

    /**
     * Currency of the shop, as shown after prices.
     */
    public String _getCurrentCurrency() {
        if (shopResponse == null || shopResponse.getInfo() == null) {
            return "";
        }
        String key = shopResponse.getInfo().getParams().getDefault_currency();
        // Known codes map to localized strings; any other code is shown as it is, and a missing
        // code as an empty string.
        if ("RUR".equals(key)) {
            return getString(R.string.rur);
        } else if ("TMM".equals(key)) {
            return getString(R.string.tmm);
        } else if ("USD".equals(key)) {
            return getString(R.string.usd);
        }
        return key == null ? "" : key;
    }

    public String getPriceString(String price) {
        return getPriceString(price, true);
    }

    /**
     * "1250" gives "1250 руб.", "58.5" gives "58.50 руб."; null or "" gives "".
     */
    public String getPriceString(String price, boolean withCurrency) {
        if (price == null || price.length() == 0) {
            return "";
        }
        String result;
        try {
            float value = Float.parseFloat(price);
            // Whole numbers lose the fraction: "1250.0" parses to 1250 and prints "1250".
            if (value == (long) value) {
                result = String.valueOf((long) value);
            } else {
                // Other values get two decimals in the default locale, so the separator may be a
                // comma; "58.5" gives "58.50".
                result = String.format("%.2f", value);
            }
        } catch (NumberFormatException e) {
            // Non-numeric text passes through unchanged and still gets the currency appended.
            result = price;
        }
        if (withCurrency) {
            result += " " + _getCurrentCurrency();
        }
        return result;
    }
}
