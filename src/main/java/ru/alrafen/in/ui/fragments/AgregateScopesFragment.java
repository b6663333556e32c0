/*
 * Shows one level of the scope tree held by AgregateScopesActivity as a list with pictures and
 * child counts. Tapping a scope with children swaps currentScope for those children, appends its
 * id to currentScopePath and asks the activity to show the scopes again. Tapping a leaf asks the
 * activity for that scope's shops instead. updateViews is the refresh entry the activity can call:
 * it falls back to the activity's root list and rebuilds the adapter. Back clicks go to the
 * activity, which walks up the path.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import ru.alrafen.in.net.scopes.AgregateScope;
import ru.alrafen.in.ui.AgregateScopesActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * One level of the scope tree. A scope with children opens the next level, a leaf its shops.
 * The activity walks back up through currentScopePath.
 */
public class AgregateScopesFragment extends SherlockFragment implements NetConstants, UpdatedBaseFragment {

    /**
     * The level shown; null until the first view takes the root list of the activity.
     */
    public List<AgregateScope> currentScope;
    /**
     * Ids of the opened scopes, each followed by ';', e.g. "12;34;"; "" at the root.
     */
    public String currentScopePath = "";

    private AgregateScopesActivity activity;
    private ListView scopesListView;
    private View backImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only AgregateScopesActivity can host this fragment; the click handler and image loader
        // come from it.
        activity = (AgregateScopesActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agregate_scopes, container, false);
        backImageView = view.findViewById(R.id.backImageView);
        // The activity handles the back click, so this fragment never pops levels itself.
        backImageView.setOnClickListener(activity);
        scopesListView = (ListView) view.findViewById(R.id.scopesListView);
        scopesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AgregateScope scope = currentScope.get(position);
                // getCount is the number of children; a scope with 0 is treated as a leaf.
                if (scope.getCount() > 0) {
                    currentScope = scope.getChildren();
                    // E.g. at path "12;", tapping scope 34 gives "12;34;".
                    currentScopePath += scope.getId() + ";";
                    // currentScope and the path are changed before the activity is asked, so the
                    // next view shows the children.
                    activity.showScopesFragment();
                } else {
                    activity.showCatalogsFragment(scope.getId());
                }
            }
        });
        updateViews();
        return view;
    }

    @Override
    public void updateViews() {
        // While currentScope stays null, the adapter shows no rows, and the next call tries the
        // root list again.
        if (currentScope == null) {
            currentScope = activity.getScopesResponse();
        }
        // Called before onCreateView has run, it only sets the level.
        if (scopesListView == null) {
            return;
        }
        scopesListView.setAdapter(new ScopesListAdapter(activity));
        setBackButton();
    }

    /**
     * The back control shows below the root only.
     */
    public void setBackButton() {
        if (backImageView != null) {
            backImageView.setVisibility(currentScopePath.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rows of catalog_item: picture, name, number of children and an arrow for scopes with
     * children.
     */
    private class ScopesListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        ScopesListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null level counts as empty, so the list can be drawn before the scopes load.
            return currentScope == null ? 0 : currentScope.size();
        }

        @Override
        public Object getItem(int position) {
            return currentScope.get(position);
        }

        @Override
        public long getItemId(int position) {
            return currentScope.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.catalog_item, parent, false);
            }
            AgregateScope scope = currentScope.get(position);
            ((TextView) convertView.findViewById(R.id.tv_scope_name)).setText(scope.getName());
            TextView countTextView = (TextView) convertView.findViewById(R.id.tv_count);
            countTextView.setText(scope.getCount() + "");
            countTextView.setVisibility(scope.getCount() > 0 ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps leaf rows the same width as rows with an arrow.
            convertView.findViewById(R.id.iv_arrow).setVisibility(scope.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.catalogItemImageView);
            // Clears a reused row's picture so the previous scope's image does not show while the
            // new one loads.
            imageView.setImageBitmap(null);
            activity.getImageLoader().displayImage(scope.getImage(), imageView);
            return convertView;
        }
    }
}
