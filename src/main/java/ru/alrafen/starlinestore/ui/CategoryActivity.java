/*
 * Shows one category, taken from the launching intent, as two tabs, both hosting
 * ShopCategoryFragment. The delivery tab gets mode 0 and the pickup tab gets mode 1, each together
 * with the category. The category's default shipping type picks the tab shown first. The drawer
 * layout comes from BaseActivity, while home in the action bar closes this activity instead of
 * toggling the drawer. The filter menu item opens FiltersActivity with the index of the current
 * tab.
 */
package ru.alrafen.starlinestore.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.ui.fragments.ShopCategoryFragment;

public class CategoryActivity extends BaseActivity {
    /**
     * onCreate needs this extra to hold a Category. Without it, category is null and its first use
     * throws a NullPointerException.
     */
    public static final String CATEGORY_ITEM_PARAM = "CATEGORY_ITEM_PARAM";
    private ImageView backImageView;
    private FragmentTabHost tabHost;
    private Category category;
    private ActionBar actionBar;

    @Override
    protected int getContentView() {
        return R.layout.category_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because BaseActivity inflates the layout from getContentView and the
        // tab host is looked up in it just below.
        super.onCreate(savedInstanceState);

        category = (Category) getIntent().getSerializableExtra(CATEGORY_ITEM_PARAM);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Tab content is placed in R.id.realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The typeface is loaded from assets once per onCreate and shared by both tab titles.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        View deliveryTabView = getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo, null);
        TextView deliveryTitle = (TextView) deliveryTabView.findViewById(android.R.id.title);
        // Only the exact string "delivery" selects category_delivery. Any other value, including
        // null, shows category_come_to_me. The pickup title below follows the same rule with
        // "pickup".
        if ("delivery".equals(category.getDelivery_name())) {
            deliveryTitle.setText(R.string.category_delivery);
        } else {
            deliveryTitle.setText(R.string.category_come_to_me);
        }
        deliveryTitle.setTypeface(typeface);

        View pickupTabView = getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo, null);
        TextView pickupTitle = (TextView) pickupTabView.findViewById(android.R.id.title);
        if ("pickup".equals(category.getPickup_name())) {
            pickupTitle.setText(R.string.category_pickup);
        } else {
            pickupTitle.setText(R.string.category_come_himself);
        }
        pickupTitle.setTypeface(typeface);

        Bundle deliveryBundle = new Bundle();
        // Tabs are added delivery first, so tab index 0 carries mode 0 and index 1 carries mode 1.
        // startFilterActivity relies on this match.
        deliveryBundle.putInt("mode", 0);
        deliveryBundle.putSerializable("category", category);
        TabHost.TabSpec deliveryTabSpec = tabHost.newTabSpec("delivery").setIndicator(deliveryTabView);
        tabHost.addTab(deliveryTabSpec, ShopCategoryFragment.class, deliveryBundle);


        Bundle pickupBundle = new Bundle();
        pickupBundle.putInt("mode", 1);
        pickupBundle.putSerializable("category", category);
        TabHost.TabSpec pickupTabSpec = tabHost.newTabSpec("pickup").setIndicator(pickupTabView);
        tabHost.addTab(pickupTabSpec, ShopCategoryFragment.class, pickupBundle);

        // A default shipping type of 0 opens the delivery tab. Any other value opens pickup.
        if (category.getDefault_shipping_type() == 0) {
            tabHost.setCurrentTabByTag("delivery");
        } else {
            tabHost.setCurrentTabByTag("pickup");
        }

        initActionBar();

    }

    @Override
    public void finish() {
        // The transition is set before super.finish, so the slide-right animation applies to every
        // exit path, including home.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.category_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter_button:
                startFilterActivity();

                break;

            default:
                break;
        }
        // After the filter case the item is still passed to BaseActivity, and the return value
        // comes from there.
        return super.onOptionsItemSelected(item);
    }

    private void startFilterActivity() {
        Intent intent = new Intent(this, FiltersActivity.class);
        // The current tab index, 0 for delivery and 1 for pickup, is sent as "type".
        intent.putExtra("type", tabHost.getCurrentTab());
        this.startActivity(intent);

    }


    private void initActionBar() {
        actionBar = getSupportActionBar();
        // Shows the up affordance. Its click is handled in onMenuItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

    /**
     * Here home closes the activity instead of toggling the drawer as BaseActivity does.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemImageView:
                // The image view and the back view both close the activity. finish also sets the
                // same transition, so the animation is set twice.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
            case R.id.backImageView:
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
            default:
                break;
        }

    }


}
