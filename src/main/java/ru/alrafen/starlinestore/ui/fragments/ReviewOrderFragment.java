/*
 * Lets the user rate a past order with one of three radio options plus a comment, and sends both
 * through an OrderReviewTask. setItem must be called before the view is created, because
 * initActionBar and updateViews read the item. If the item already carries a review, the form is
 * filled from it and Send is disabled; otherwise a text change or a new rating enables Send.
 * saveReview copies the current comment and rating into a new Review attached to the item.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse.OrderHistoryItem;
import ru.alrafen.starlinestore.net.order_review.OrderReviewReceiver;
import ru.alrafen.starlinestore.net.order_review.OrderReviewTask;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

public class ReviewOrderFragment extends DetailFragment {
	
	/**
	 * These strings are both the rating values sent to the server and the values compared with a
	 * stored review's rating.
	 */
	private final String DEFAULT_RATING = "default";
	private final String GOOD_RATING = "good";
	private final String BAD_RATING = "bad";
	private RadioButton defaultRadioButton, likeRadioButton, notLikeRadioButton;
	private EditText commentEditText;
	private Button sendButton;
	private OrderHistoryItem item;
	/**
	 * Stays null until a radio button is clicked or an existing review is loaded, and is sent as
	 * it stands.
	 */
	private String rating;
	private TextView commentTextView;
	private TextView ratingTextView;
	private ActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.review_order_fragment, container, false);
		initViews(view);
		initActionBar();
		
		return view;
	}

	private void initViews(View view) {

		// One listener serves all three radio buttons and maps the clicked button's id to a rating
		// constant.
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton rb = (RadioButton) v;
				switch (rb.getId()) {
				case R.id.defaultRadioButton:
					setRating(DEFAULT_RATING);
					break;
				case R.id.likeRadioButton:
					setRating(GOOD_RATING);
					break;
				case R.id.notLikeRadioButton:
					setRating(BAD_RATING);
					break;

				default:
					break;
				}
			}
		};
		Typeface tfRT = Typeface.createFromAsset(getSherlockActivity().getAssets(), 
				"fonts/Roboto-Thin.ttf");
		Typeface tfRR = Typeface.createFromAsset(getSherlockActivity().getAssets(), 
				"fonts/Roboto-Regular.ttf");
		commentTextView = (TextView) view.findViewById(R.id.commentTextView);
		commentTextView.setTypeface(tfRT);
		
		ratingTextView = (TextView) view.findViewById(R.id.ratingTextView);
		ratingTextView.setTypeface(tfRT);
		
		defaultRadioButton = (RadioButton) view
				.findViewById(R.id.defaultRadioButton);
		defaultRadioButton.setTypeface(tfRR);
		defaultRadioButton.setOnClickListener(l);
		
		likeRadioButton = (RadioButton) view
				.findViewById(R.id.likeRadioButton);
		likeRadioButton.setTypeface(tfRR);
		likeRadioButton.setOnClickListener(l);
		
		notLikeRadioButton = (RadioButton) view
				.findViewById(R.id.notLikeRadioButton);
		notLikeRadioButton.setTypeface(tfRR);
		notLikeRadioButton.setOnClickListener(l);
		
		sendButton = (Button) view.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSendTask();
			}
		});

		commentEditText = (EditText) view.findViewById(R.id.commentEditText);
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only while the order has no review; setText in updateViews also
				// fires this callback, but then the review exists, so Send stays disabled.
				if (item.getReview() == null)
					sendButton.setEnabled(true);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		updateViews();
	}

	@Override
	public void updateViews() {
		super.updateViews();
		if (item.getReview() != null) {

			// The stored rating is copied into the field first, so a later click on the same
			// option does not count as a change in setRating.
			rating = item.getReview().getReview_rating();
			commentEditText.setText(item.getReview().getReview_comment());
			// A stored rating that matches none of the three constants leaves every radio button
			// unchecked.
			if (DEFAULT_RATING.equals(item.getReview().getReview_rating())) {
				defaultRadioButton.setChecked(true);
			} else if (GOOD_RATING.equals(item.getReview().getReview_rating())) {
				likeRadioButton.setChecked(true);
			} else if (BAD_RATING.equals(item.getReview().getReview_rating())) {
				notLikeRadioButton.setChecked(true);
			}
			sendButton.setEnabled(false);

		}

	}

	private void startSendTask() {
		OrderReviewReceiver<OrderHistoryResponse> reviewReceiver = new OrderReviewReceiver<OrderHistoryResponse>(
				getSherlockActivity());
		reviewReceiver.setFragment(this);
		OrderReviewTask reviewTask = new OrderReviewTask(getSherlockActivity(),
				reviewReceiver, R.string.send_order_review);
		// The order id is sent as a string; rating is null if the user never picked an option.
		reviewTask.fillJson(String.valueOf(item.getSys_order_id()),
				commentEditText.getText().toString(), rating);
		reviewTask.execute();
		
		((AlrafenActivity) getSherlockActivity()).hideKeyboard();
	}

	private void setRating(String rating) {
		// A repeated click on the current option changes nothing; since rating starts as null, the
		// first click always counts as a change.
		if (!rating.equals(this.rating)) {
			this.rating = rating;
			if(item.getReview() == null)
				sendButton.setEnabled(true);
		}
	}

	public void setItem(OrderHistoryItem item) {
		this.item = item;
	}
	
	private void initActionBar(){
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		// The drawer indicator is turned off so the home button acts as back, which
		// onOptionsItemSelected handles.
		actionBar.setHomeButtonEnabled(true);
		((AlrafenActivity) getSherlockActivity()).getMenuDrawer()
				.setDrawerIndicatorEnabled(false);
		// With order id 1532 the title reads the order string followed by " №1532".
		actionBar.setTitle(getString(R.string.order) + " №" + item.getSys_order_id());
		actionBar.setIcon(R.drawable.ic_action_bar_logo);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			getSherlockActivity().onBackPressed();
			res = true;
			break;
		default:
			break;
		}

		return res;
	}
	public void saveReview() {
		// save the review data
		OrderHistoryItem.Review review = item.new Review();
		review.setReview_comment(commentEditText.getText().toString());
		review.setReview_rating(rating);
		item.setReview(review);
	}
}
