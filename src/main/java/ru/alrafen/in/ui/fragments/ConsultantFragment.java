/*
 * Runs a chat with the shop's consultant. onStart shows the cached conversation for the current
 * sid at once, then always asks ConsultantTask for a fresh one. Sending uses the same task with
 * the name and text. Replies arrive in setConsultantResponse, which rewrites the cache and
 * redraws. Failed sends reach onSendFailure, which stores the text in the shared model singleton
 * so the next onStart can put it back in the field; the typed name is kept in that model between
 * visits too.
 */
package ru.alrafen.in.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import ru.alrafen.in.net.consultant.ConsultantReceiver;
import ru.alrafen.in.net.consultant.ConsultantResponse;
import ru.alrafen.in.net.consultant.ConsultantTask;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * The consultant tab: the conversation with the shop, the user's name and a new message. The
 * last conversation is cached (consultant.json_<sid>); an unsent message is kept for the next
 * visit.
 */
public class ConsultantFragment extends BaseFragment {

    /**
     * The conversation on screen. It is filled from the cache only while it is still null, then
     * replaced by each reply.
     */
    private ConsultantResponse consultantResponse;
    private ListView messagesListView;
    private EditText nameEditText;
    private EditText messageEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consultant, null);
        messagesListView = (ListView) view.findViewById(R.id.lv_messages);
        nameEditText = (EditText) view.findViewById(R.id.et_name);
        messageEditText = (EditText) view.findViewById(R.id.et_message);
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_CONSULTANT);
        activity.updateActionBar(false, false, true, true, false, false, false, false);
        // The call button is only ever made visible here, when the shop info has consultant data;
        // it is never hidden by this code.
        if (activity.getShopResponse().getInfo().getParams().getConsultant_data() != null) {
            activity.findViewById(R.id.iv_call_consultant).setVisibility(View.VISIBLE);
        }
        activity.updateBottomBar(this, getView(), R.id.ll_consultant_screen);
        getView().findViewById(R.id.tv_send).setBackgroundColor(activity.getButtonColor());

        nameEditText.setText(AlrafenModel.getInstance().getName());
        String failMessage = AlrafenModel.getInstance().getFailMessage();
        // A saved failed text goes back only into an empty field, so a draft typed since then is
        // not overwritten.
        if (failMessage != null && messageEditText.getText().length() == 0) {
            messageEditText.setText(failMessage);
        }

        // An empty string from the read counts as no cache, and the cache is used only when
        // nothing is held in memory.
        String json = AlrafenUtils.readFromFile(getCacheFileName(), activity);
        if (consultantResponse == null && !"".equals(json)) {
            consultantResponse = new ConsultantResponse().fromJsonString(json);
        }
        updateViews();
        // A null text tells the receiver this is a plain refresh, not a send.
        new ConsultantTask(activity, new ConsultantReceiver(activity, this, null), R.string.loading, activity.getSid()).execute();
    }

    private String getCacheFileName() {
        // The sid suffix gives one cache file per session; for example, sid "42" gives
        // CONSULTANT_JSON_FILE + "_42".
        return CONSULTANT_JSON_FILE + "_" + activity.getSid();
    }

    private void sendMessage() {
        String name = nameEditText.getText().toString().trim();
        String text = messageEditText.getText().toString().trim();
        // Empty or whitespace-only messages are dropped without a request, while the name may be
        // empty.
        if (text.isEmpty()) {
            return;
        }
        // The name is stored before sending, so it is kept even if the send fails.
        AlrafenModel.getInstance().setName(name);
        activity.hideKeyboard();
        new ConsultantTask(activity, new ConsultantReceiver(activity, this, text), R.string.loading, activity.getSid(), name, text).execute();
    }

    /**
     * text is the message that was sent with this reply, or null.
     */
    public void setConsultantResponse(ConsultantResponse response, String text) {
        consultantResponse = response;
        AlrafenUtils.writeToFile(response.getJsonString(), getCacheFileName(), activity);
        // Only a reply to a send clears the stored failure and the field; a refresh leaves any
        // draft alone.
        if (text != null) {
            AlrafenModel.getInstance().setFailMessage(null);
            // The reply may arrive before the view is created, when the field is still null.
            if (messageEditText != null) {
                messageEditText.setText("");
            }
        }
        updateViews();
    }

    /**
     * Keeps an unsent message for the next visit.
     */
    public void onSendFailure(String text) {
        // A null text means a failed refresh, which leaves any stored message as it is.
        if (text != null) {
            AlrafenModel.getInstance().setFailMessage(text);
        }
    }

    private void updateViews() {
        // Replies can arrive after the view is gone, so nothing is drawn then.
        if (getView() == null) {
            return;
        }
        final ConsultantResponse.Message[] messages = (consultantResponse == null || consultantResponse.getMessages() == null)
                ? new ConsultantResponse.Message[0] : consultantResponse.getMessages();
        messagesListView.setAdapter(new ArrayAdapter<ConsultantResponse.Message>(activity, R.layout.consultant_item, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.consultant_item, null);
                }
                ConsultantResponse.Message message = messages[position];
                // the consultant's replies on the left in the shop colour, the user's on the right
                ((LinearLayout) convertView).setGravity(message.isAnswer() ? Gravity.LEFT : Gravity.RIGHT);
                TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
                // The user's rows show the name sent with each message, while replies show a fixed
                // label.
                nameTextView.setText(message.isAnswer() ? getString(R.string.consultant) : message.getName());
                nameTextView.setTextColor(message.isAnswer() ? activity.getButtonColor() : activity.getResources().getColor(R.color.info_field_color));
                ((TextView) convertView.findViewById(R.id.tv_date)).setText(message.getDate());
                ((TextView) convertView.findViewById(R.id.tv_text)).setText(message.getText());
                return convertView;
            }
        });
        // Scrolls to the last entry in the array, taken as the newest message.
        messagesListView.setSelection(messages.length - 1);
    }
}
