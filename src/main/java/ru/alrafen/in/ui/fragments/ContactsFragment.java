/*
 * Builds the shop contacts screen from the activity's shop response. It shows up to four contact
 * rows (phone, email, site, address summary), then one row per info page, with 1-pixel light gray
 * lines between them. onStart calls updateView, which clears contactsLinearLayout and rebuilds
 * every row in code. Each contact row carries its slot index 0 to 3 as a tag, and onClick maps
 * that index to a call, an email, a browser or the addresses screen. Info page rows open their
 * page by id through their own listener. Every method relies on activity, which onCreate sets.
 */
package ru.alrafen.in.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ru.alrafen.in.other.DrawableUtils;
import ru.alrafen.in.other.IntentUtils;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class ContactsFragment extends BaseFragment implements View.OnClickListener, NetConstants {

    private LinearLayout contactsLinearLayout;
    private TextView tv_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView, onStart and updateView all dereference activity, so it must be set here
        // before the view is built.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts, null);
        contactsLinearLayout = (LinearLayout) view.findViewById(R.id.contactsLinearLayout);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        // Rows are not created here; updateView adds them later, in onStart, into
        // contactsLinearLayout.
        activity.setUnderlineTextView(tv_info);
        setOnClickListener(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_CONTACTS);
        updateView();
        activity.updateActionBar(false, false, true, true, false, false, false, false, true);
        activity.updateBottomBar(this, getView(), R.id.cLinearLayout);
    }

    private void setOnClickListener(View v) {
    }

    public void updateView() {

        // Nothing is drawn when the view is missing or hidden, so callers may invoke this at any
        // time without a null check.
        if (getView() == null || !isVisible())
            return;

        int Width = activity.getWindowManager().getDefaultDisplay().getWidth();

        int NineWidth = (Width * 3) / 100;

        // Each call rebuilds from scratch, so calling updateView twice does not duplicate rows.
        contactsLinearLayout.removeAllViews();

        int nDip10_marg = (int) activity.getResources().getDimension(R.dimen.dip10);
		int nDip13_marg = (int) activity.getResources().getDimension(R.dimen.dip13);
		int nShopTextSize = (int) activity.getResources().getDimension(R.dimen.shop_text_size);

        // The loop index picks the contact kind and also becomes the row tag that onClick switches
        // on, so the order phone, email, site, address must match the cases in onClick.
        for (int i = 0; i < 4; i++) {
            String field = "";
            int titleId = R.string.call_office;
            int imageId = R.drawable.info_phone_white4;

            if (i == 0) {
                field = activity.getShopResponse().getInfo().getContact_phone();
                titleId = R.string.Phone;
                imageId = R.drawable.info_phone_white4;
            } else if (i == 1) {
                field = activity.getShopResponse().getInfo().getContact_email();
                titleId = R.string.Email;
                imageId = R.drawable.info_email_white3;
            } else if (i == 2) {
                field = activity.getShopResponse().getInfo().getCompany_url();
                titleId = R.string.Site;
                imageId = R.drawable.info_site_white3;
            } else if (i == 3) {
                // The address slot shows a count phrase rather than an address, and opens the
                // addresses screen when tapped.
                int nAdrCount = activity.getShopResponse().getInfo().getAddresses().length;
                if (nAdrCount != 0) {
                    // The wording is chosen by the last digit of the count. 1 or 21 gives
                    // one_address; 3 or 22 gives two_address_d with the count; 5, 10 or 11 to
                    // 14 give many_address_d with the count. A count of 0 leaves the field
                    // empty, so no address row is drawn.
                    if (nAdrCount % 10 == 1 && nAdrCount % 100 != 11) {
                        field = activity.getString(R.string.one_address);
                    } else if ((nAdrCount % 10 >= 2) && (nAdrCount % 10 <= 4) && (nAdrCount % 100 < 12 || nAdrCount % 100 > 14)) {
                        field = String.format(activity.getString(R.string.two_address_d), nAdrCount);
                    } else
                        field = String.format(activity.getString(R.string.many_address_d), nAdrCount);
                }
                titleId = R.string.address;
                imageId = R.drawable.info_address_white3;
            }

            // A slot with no value gets no row and no separator, so tag values can skip numbers,
            // for example 0, 2, 3 when there is no email.
            if (field.isEmpty())
                continue;

            // The test uses the slot index, not the number of rows already drawn, so with no phone
            // the email row still gets a line above it.
            if (i != 0) {
                View separator = new View(activity);
                separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(Color.LTGRAY);
                contactsLinearLayout.addView(separator);
            }

            LinearLayout contactLinearLayout = new LinearLayout(activity);
            contactLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            contactLinearLayout.setPadding(nDip10_marg, nDip10_marg, nDip10_marg, nDip10_marg);
            contactLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The Integer tag is read back in onClick. Changing it to another type makes the cast
            // there throw, and the catch hides the failure.
            contactLinearLayout.setTag(i);
            contactLinearLayout.setOnClickListener(this);
            contactLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            setAlrafenContactsStyle(contactLinearLayout);
            contactsLinearLayout.addView(contactLinearLayout);

            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(imageId);
            Drawable drawable = imageView.getDrawable();
            // SRC_ATOP paints the button color only where the white icon is opaque, so the icon
            // keeps its shape and takes on the theme color.
            drawable.setColorFilter(activity.getButtonColor(), Mode.SRC_ATOP);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            contactLinearLayout.addView(imageView);

            TextView titleTextView = new TextView(activity);
            titleTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            titleTextView.setText(titleId);
            titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nShopTextSize);
            titleTextView.setTextColor(Color.BLACK);
            // These paddings are raw pixels, unlike the dimension-based paddings above.
            titleTextView.setPadding(15, 0, 5, 0);
            contactLinearLayout.addView(titleTextView);

            TextView fieldTextView = new TextView(activity);
            // MATCH_PARENT after the wrap-content icon and title lets the value take the rest of
            // the row. Right gravity then pins it to the far edge.
            fieldTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            fieldTextView.setText(field);
            fieldTextView.setTypeface(fieldTextView.getTypeface(), Typeface.NORMAL);
            fieldTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nShopTextSize);
            fieldTextView.setTextColor(activity.getResources().getColor(R.color.info_field_color));
            fieldTextView.setGravity(Gravity.RIGHT);
            contactLinearLayout.addView(fieldTextView);
        }

        for (int i = 0; i < activity.getShopResponse().getInfo().getInfo_pages().length; i++) {
            // Copied into a final local so the anonymous listener below opens the page that
            // belongs to this row.
            final int id = activity.getShopResponse().getInfo().getInfo_pages()[i].getId();

            // Beautiful separator
            if (i != 0) {
                View separator = new View(activity);
                separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(Color.LTGRAY);
                contactsLinearLayout.addView(separator);
            }
            // INFO_PAGE
            LinearLayout infoLinearLayout = new LinearLayout(activity);
            LayoutParams infoLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                infoLinearLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                infoLinearLayoutParams.setMargins(0, 0, 0, 0);
            }
            infoLinearLayout.setLayoutParams(infoLinearLayoutParams);
            infoLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // These rows have no tag and their own listener, so they never reach the switch in
            // onClick.
            infoLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.showInfoPagesFragment(id);
                }
            });
            setAlrafenContactsStyle(infoLinearLayout);
            // Set after setAlrafenContactsStyle, so the background assigned there cannot replace
            // this padding.
            infoLinearLayout.setPadding(nDip10_marg, nDip13_marg, nDip10_marg, nDip13_marg);
            contactsLinearLayout.addView(infoLinearLayout);

            LinearLayout titleLinearLayout = new LinearLayout(activity);
            // The weight of 1 gives the title column all width left after the arrow, which keeps
            // the arrow at the right edge.
            LayoutParams titleLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            titleLinearLayoutParams.setMargins(0, 0, 5, 0);
            titleLinearLayout.setLayoutParams(titleLinearLayoutParams);
            titleLinearLayout.setOrientation(LinearLayout.VERTICAL);
            titleLinearLayout.setGravity(Gravity.CENTER);
            infoLinearLayout.addView(titleLinearLayout);

            TextView titleTextView = new TextView(activity);
            titleTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            titleTextView.setText(activity.getShopResponse().getInfo().getInfo_pages()[i].getTitle());
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nShopTextSize);
            // Together with the single-line setting, a long page title is cut to one line ending
            // in an ellipsis, so every info row keeps the same height.
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setLines(1);
            titleTextView.setSingleLine(true);
            titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);
            titleTextView.setTextColor(activity.getResources().getColor(R.color.info_field_color2));
            titleLinearLayout.addView(titleTextView);

            ImageView arrowImageView = new ImageView(activity);
            arrowImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // MULTIPLY tints the white arrow to the button color, matching the tint of the contact
            // icons.
            Drawable dr = DrawableUtils.getFilteredDrawable(R.drawable.info_arrow_white, activity.getButtonColor(), Mode.MULTIPLY, activity);
            arrowImageView.setImageDrawable(dr);
            arrowImageView.setScaleType(ScaleType.FIT_CENTER);
            infoLinearLayout.addView(arrowImageView);
        }

        // A closing line under the last row, added even when no rows were drawn.
        View separator = new View(activity);
        separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        separator.setBackgroundColor(Color.LTGRAY);
        contactsLinearLayout.addView(separator);

    }

    @Override
    public void onClick(View v) {
        try {
            // A null tag makes this unboxing throw. That exception, like a refused call or a
            // missing field, is swallowed below, so the click does nothing.
            int nTag = (Integer) v.getTag();
            switch (nTag) {
                case 0:
                    // ACTION_CALL places the call directly instead of opening the dialer. Without
                    // call permission it throws a SecurityException, which the catch absorbs.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + activity.getShopResponse().getInfo().getContact_phone()));
                    startActivity(callIntent);
                    break;

                case 1:
                    IntentUtils.openEmail(activity, activity.getShopResponse().getInfo().getContact_email(), "", "");
                    break;

                case 2:
                    String cUrl = activity.getShopResponse().getInfo().getCompany_url();
                    if (!cUrl.startsWith("http://") && !cUrl.startsWith("https://")) {
                        cUrl = "http://" + cUrl;
                    }
                    IntentUtils.openUrl(activity, cUrl);
                    break;

                case 3:
                    // The addresses screen opens only when there is at least one address, the same
                    // condition under which updateView draws this row.
                    if (activity.getShopResponse().getInfo().getAddresses() != null && activity.getShopResponse().getInfo().getAddresses().length > 0) {
                        activity.showAddressesFragment();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ignored) {
        }

    }

	/**
	 * Gives a view a light gray background while pressed and no background otherwise.
	 */
	public void setAlrafenContactsStyle(View view) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.LTGRAY));
        // The empty state set matches every state. It must come after the pressed entry because a
        // StateListDrawable uses the first entry that matches.
        drawable.addState(new int[]{}, null);
        view.setBackgroundDrawable(drawable);
	}

}
