/*
 * Screen that loads a tree of scopes from the network and lets the user drill into it, ending in a
 * catalog list for a chosen scope. onCreate sets up the image loader and the action bar, then
 * starts the scopes task. setScopesResponse stores the loaded list and opens the catalog list
 * directly when there is exactly one scope, or the scopes fragment otherwise. The scopes fragment
 * shares its currentScope and currentScopePath with this activity. Back navigation pops the
 * fragment back stack, then either walks that path one level up or clears catalogActive when
 * leaving a catalog list.
 */
package ru.alrafen.in.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.List;

import ru.alrafen.in.net.catalogs.AgregateCatalogsResponse;
import ru.alrafen.in.net.scopes.AgregateScope;
import ru.alrafen.in.net.scopes.AgregateScopesReceiver;
import ru.alrafen.in.net.scopes.AgregateScopesResponse;
import ru.alrafen.in.net.scopes.AgregateScopesTask;
import ru.alrafen.in.ui.fragments.AgregateCatalogsFragment;
import ru.alrafen.in.ui.fragments.AgregateScopesFragment;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class AgregateScopesActivity extends CommonActivity implements NetConstants, View.OnClickListener {


    private ImageLoader imageLoader;
    private AgregateScopesFragment scopesFragment;
    private AgregateCatalogsFragment catalogsFragment;
    private ActionBar actionBar;

    private GridView scopesGridView;
    /**
     * Root list of the scope tree; scopestLevelUp starts its walk back up from here.
     */
    private AgregateScopesResponse scopesResponse;

    private AgregateCatalogsResponse catalogsResponse;

    /**
     * True while a catalog list is on top, so the next back step skips the scope-path walk.
     */
    public boolean catalogActive=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scopes);

        initImageLoader();
        initActionBar(R.layout.shop_title);

        updateActionBar(false, false, false, false, false, false, false, false);

        startScopesTask();
    }

    /**
     * Images are cached without a size limit under files/alrafen/images, and in memory up to 2 *
     * 1024 * 1024 = 2,097,152 bytes, with downloads on ten threads.
     */
    public void initImageLoader() {
        File root = getFilesDir();
        File imgRootFile = new File(root+"/alrafen/images/");
        imgRootFile.mkdirs();

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                .imageDownloader(new BaseImageDownloader(this, 15 * 1000, 60 * 1000)) // connectTimeout (15 s), readTimeout (60 s)
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(config);
    }


    /**
     * Opens MainActivity for the given shop id with city mode on and no transition animation.
     */
    public void startMainActivity(String shopSid) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SID", shopSid);
        intent.putExtra("CITY_MODE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is read before super pops an entry. A count of 0 means there was nothing to
        // pop, so the activity ends; otherwise scopestLevelUp adjusts the scope state for the
        // fragment now showing.
        int sz = fm.getBackStackEntryCount();
        super.onBackPressed();
        if (sz == 0){
            finish();
        }else if(sz > 0) {
            scopestLevelUp(fm);
        }
    }

    public void showScopesFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The scopes fragment instance is reused so that its currentScope and currentScopePath
        // survive; an existing instance refreshes its views before it is put back.
        if (scopesFragment == null) {
            scopesFragment = new AgregateScopesFragment();
        }else{
            scopesFragment.updateViews();
        }

        ft.replace(R.id.mainFrameLayout, scopesFragment, "AgregateScopesFragment");
        ft.addToBackStack("AgregateScopesFragment");
        // commitAllowingStateLoss lets this run from a network callback even after the activity
        // state was saved, at the cost of the transaction being lost on restore.
        ft.commitAllowingStateLoss();

    }

    public void showCatalogsFragment(long id) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        catalogActive = true;
        // A fresh catalogs fragment is created each time, with the scope id passed in its
        // arguments under "id".
        catalogsFragment = new AgregateCatalogsFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        catalogsFragment.setArguments(args);

        ft.replace(R.id.mainFrameLayout, catalogsFragment, "AgregateCatalogsFragment");
        ft.addToBackStack("AgregateCatalogsFragment");
        ft.commitAllowingStateLoss();
    }

    public void startScopesTask() {
        // The task gets a loading-message resource, a fixed string argument and a receiver bound
        // to this activity.
        AgregateScopesTask scopesTask = new AgregateScopesTask(this, new AgregateScopesReceiver(this), R.string.loading, "topzakaz72");
        scopesTask.execute();
    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public AgregateScopesResponse getScopesResponse() {
        return scopesResponse;
    }

    public void setScopesResponse(AgregateScopesResponse scopesResponse) {
        this.scopesResponse = scopesResponse;
        // A single scope skips the choice screen: a one-item list opens the catalog list for the
        // id of item 0.
        if(scopesResponse.size() == 1)
        {
            showCatalogsFragment(scopesResponse.get(0).getId());
        }else {
            showScopesFragment();
        }
    }

    public AgregateScopesFragment getScopesFragment() {
        return scopesFragment;
    }

    public void setScopesFragment(AgregateScopesFragment scopesFragment) {
        this.scopesFragment = scopesFragment;
    }


    public AgregateCatalogsFragment getCatalogsFragment() {
        return catalogsFragment;
    }

    public void setCatalogsFragment(AgregateCatalogsFragment catalogsFragment) {
        this.catalogsFragment = catalogsFragment;
    }



    public AgregateCatalogsResponse getCatalogsResponse() {
        return catalogsResponse;
    }

    public void setCatalogsResponse(AgregateCatalogsResponse catalogsResponse) {
        this.catalogsResponse = catalogsResponse;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home button goes through onBackPressed, so it follows the same back-stack logic as
        // the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }


    @Override
    public void onClick(View v) {
        // Both the home and the back image views go through onBackPressed, so they follow the same
        // back-stack logic.
        switch (v.getId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.backImageView:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateActionBarColors();
    }

    private void scopestLevelUp(FragmentManager fm) {
        // The count is read after super.onBackPressed has popped one entry, so -1 means the stack
        // is now empty and the activity ends.
        int index = fm.getBackStackEntryCount() - 1;
        if(index < 0) {
            finish();
        }else {
            fm.getBackStackEntryAt(index);
            // Leaving a catalog list only clears the flag; the scopes fragment keeps its current
            // path.
            if (catalogActive){
                catalogActive = false;
            }else {
                List<Fragment> fragments = fm.getFragments();

                if (fragments.size() > 0) {
                    AgregateScopesFragment fragment = (AgregateScopesFragment) fm.findFragmentByTag("AgregateScopesFragment");
                    if (fragment != null && scopesFragment != null && scopesFragment.currentScopePath != null) {
                        // Walk the scope tree down to the parent of the current path
                        String[] path = scopesFragment.currentScopePath.split(";");
                        scopesFragment.currentScope = getScopesResponse();
                        String newPath = "";
                        for (int i = 0; i < path.length - 1; i++) {
                            long id = Long.parseLong(path[i], 10);
                            newPath += path[i] + ";";

                            for (AgregateScope scope : scopesFragment.currentScope) {
                                if (scope.getId() == id) {
                                    if(scope.getCount()>0) {
                                        scopesFragment.currentScope = scope.getChildren();

                                        break;
                                    }
                                }
                            }
                        }
                        boolean doFinish=false;
                        // At the root the path "" splits to one empty piece, the loop does nothing
                        // and newPath equals the old path, so this back step leaves the screen.
                        if(newPath.equals(scopesFragment.currentScopePath))
                            doFinish = true;

                        scopesFragment.currentScopePath = newPath;

                        // A non-empty path shows the parent level. An empty one shows the root
                        // with its back button and ends the activity when the path was already
                        // empty.
                        if (newPath.length() > 0) {
                            showScopesFragment();
                        } else {

                            showScopesFragment();
                            scopesFragment.setBackButton();
                            if(doFinish)
                                finish();
                        }

                    }
                }
            }
        }
    }
}
