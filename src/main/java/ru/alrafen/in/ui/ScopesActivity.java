/*
 * Shows the top-level scopes of SCOPE_OWNER in a grid, loaded by AgregateScopesTask when the
 * activity is created. A tap replaces the main frame with a NewCatalogsFragment for that scope id
 * and adds it to the back stack, so back returns to the grid. startMainActivity opens a chosen
 * shop by sid in MainActivity with CITY_MODE set. The action bar starts with every button hidden,
 * and its colour is reapplied on each start.
 */
package ru.alrafen.in.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.adapters.ScopesAdapter;
import ru.alrafen.in.net.catalogs.CatalogsResponse;
import ru.alrafen.in.net.scopes.AgregateScopesReceiver;
import ru.alrafen.in.net.scopes.AgregateScopesResponse;
import ru.alrafen.in.net.scopes.AgregateScopesTask;
import ru.alrafen.in.net.scopes.Scope;
import ru.alrafen.in.ui.fragments.NewCatalogsFragment;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * The city picker: the scopes in a grid, then the shops of the chosen one. A shop opens in city
 * mode, so that its settings lead back here.
 */
public class ScopesActivity extends CommonActivity implements NetConstants {

    private GridView scopesGridView;
    private CatalogsResponse catalogsResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scopes);

        initActionBar(R.layout.shop_title);

        // All buttons are hidden because no shop is chosen on this screen yet.
        updateActionBar(false, false, false, false, false, false, false, false);

        scopesGridView = (GridView) findViewById(R.id.scopesGridView);
        scopesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is the scope id.
                showCatalogsFragment(id);
            }
        });

        startScopesTask();
    }

    /**
     * The scopes are the top level of the owner's scope tree.
     */
    public void startScopesTask() {
        AgregateScopesTask scopesTask = new AgregateScopesTask(this, new AgregateScopesReceiver<AgregateScopesResponse>(this) {
            @Override
            public void onSuccess(AgregateScopesResponse result) {
                // The response is copied into a new list before the adapter gets it.
                setScopes(new ArrayList<Scope>(result));
            }
        }, R.string.loading, SCOPE_OWNER);
        scopesTask.execute();
    }

    public void setScopes(List<Scope> scopes) {
        scopesGridView.setAdapter(new ScopesAdapter(this, R.layout.scopes_item, scopes));
    }

    public void showCatalogsFragment(long id) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        NewCatalogsFragment catalogsFragment = new NewCatalogsFragment();
        Bundle args = new Bundle();
        // The fragment reads the scope id under the key "id".
        args.putLong("id", id);
        catalogsFragment.setArguments(args);

        ft.replace(R.id.mainFrameLayout, catalogsFragment, "NewCatalogsFragment");
        ft.addToBackStack("NewCatalogsFragment");
        // Allowing state loss lets a tap after onSaveInstanceState still switch screens; the cost
        // is that the change is lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void startMainActivity(String shopSid) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SID", shopSid);
        intent.putExtra("CITY_MODE", true);
        // The shop screen opens without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void setCatalogsResponse(CatalogsResponse catalogsResponse) {
        this.catalogsResponse = catalogsResponse;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unless a shop response has been set, this paints the default bar colour.
        updateActionBarColors();
    }
}
