/*
 * Lists the current shop's addresses under the contacts tab, each row showing title, address and
 * phone, and opens a tapped address in a map app. onStart fills the list from the activity's shop
 * response, so it is rebuilt every time the fragment becomes visible. The click listener set in
 * onCreateView reads the same addresses array.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lid.android.commons.log.AppLog;

import ru.alrafen.in.net.shop.ShopResponse;
import ru.alrafen.in.other.IntentUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;

/**
 * The shop's addresses; a tap shows the address on the map.
 */
public class AddressesFragment extends BaseFragment {

    private ShopResponse.ShopInfo.Address[] addresses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment only works inside MainActivity; the cast fails in any other host.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addresses, null);
        activity.setUnderlineTextView((TextView) view.findViewById(R.id.tv_addresses_title));
        ((ListView) view.findViewById(R.id.lv_addresses)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Uses the array set in onStart; a tap before that, or a failure to start the
                    // map app, is only logged.
                    IntentUtils.openGoogleMaps(activity, addresses[position].getAddress());
                } catch (Exception e) {
                    AppLog.e("alrafen", "map: " + e.getMessage());
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_CONTACTS);
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        activity.updateBottomBar(this, getView(), R.id.ll_addresses);
        addresses = activity.getShopResponse().getInfo().getAddresses();
        // A shop without addresses gives an empty array instead of null, so the adapter shows an
        // empty list.
        if (addresses == null) {
            addresses = new ShopResponse.ShopInfo.Address[0];
        }
        ((ListView) getView().findViewById(R.id.lv_addresses)).setAdapter(new ArrayAdapter<ShopResponse.ShopInfo.Address>(activity, R.layout.address_item, addresses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused; every field is set again below, so no text from an earlier row
                // is left behind.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.address_item, null);
                }
                ShopResponse.ShopInfo.Address address = addresses[position];
                setText(convertView, R.id.tv_title, address.getTitle());
                setText(convertView, R.id.tv_address, address.getAddress());
                setText(convertView, R.id.tv_phone, address.getPhone());
                return convertView;
            }
        });
    }

    private void setText(View row, int id, String text) {
        TextView textView = (TextView) row.findViewById(id);
        textView.setText(text);
        // Empty fields collapse, so an address without a phone takes two lines.
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
