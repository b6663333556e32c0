/*
 * Gson-mapped reply holding an error text and an array of Notify entries. Each entry carries the
 * text, sid, shop_id, news_id and consultant flag that NotifyReceiver passes on to build a system
 * notification.
 */
package ru.alrafen.starlinestore.net.notify;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Notifications not yet shown. A response counts as successful exactly when no error string is
 * set.
 */
public class NotifyResponse implements AbstractResponse, Serializable {

    /**
     * Only its presence matters to isSuccess; any non-null value, even an empty one, marks the
     * reply as failed.
     */
    private String error;

    /**
     * Stays null when the reply has no notifies key; read it through getNotifies.
     */
    private Notify[] notifies;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    /**
     * Never null: a reply without notifies has none.
     */
    public Notify[] getNotifies() {
        // When the field is absent, each call makes a new empty array; for example, a reply of {}
        // gives length 0. Otherwise the parsed array itself is returned, not a copy.
        return notifies == null ? new Notify[0] : notifies;
    }

    /**
     * One notification of a shop: shop_id holds digits, a news_id other than null, "" or "0"
     * opens that news, consultant 1 marks a consultant's reply.
     */
    public static class Notify implements Serializable {
        private String text;
        private String sid;
        private String shop_id;
        private String news_id;
        /**
         * A primitive, so a missing consultant key reads as 0, which is not a consultant reply.
         */
        private int consultant;

        public String getText() {
            return text;
        }

        public String getSid() {
            return sid;
        }

        public String getShop_id() {
            return shop_id;
        }

        public String getNews_id() {
            return news_id;
        }

        public int getConsultant() {
            return consultant;
        }
    }
}
