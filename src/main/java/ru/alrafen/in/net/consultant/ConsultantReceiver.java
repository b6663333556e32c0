/*
 * A new receiver is built for each request and carries that request's text, so the fragment can
 * tell which send a result belongs to. A success hands over the conversation with the text; a
 * failure hands the text back after the base class has handled the message.
 */
package ru.alrafen.in.net.consultant;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.fragments.ConsultantFragment;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Hands the conversation to the consultant fragment.
 */
public class ConsultantReceiver<T extends ConsultantResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final ConsultantFragment fragment;
    private final String text;

    /**
     * text is the message being sent, or null when only loading.
     */
    public ConsultantReceiver(@NotNull Context context, ConsultantFragment fragment, String text) {
        super(context);
        this.fragment = fragment;
        // The text is kept so that it reaches the fragment on both paths, including the text of a
        // send that failed.
        this.text = text;
    }

    @Override
    public void onSuccess(T result) {
        fragment.setConsultantResponse(result, text);
    }

    @Override
    public void onFailure(String msg) {
        // Unlike BasketReceiver, the base class handles the message before the fragment is told.
        super.onFailure(msg);
        fragment.onSendFailure(text);
    }
}
