/*
 * Data holder for the consultant conversation that round-trips through Gson. getJsonString writes
 * it as text, and fromJsonString reads such text into a new object while leaving this one
 * unchanged. Success is the absence of an error string.
 */
package ru.alrafen.in.net.consultant;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The conversation with the shop consultant, oldest message first.
 */
public class ConsultantResponse implements AbstractResponse, Serializable {

    private String error;
    /**
     * Has no setter, so it holds only what parsing put there.
     */
    private Message[] messages;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public Message[] getMessages() {
        return messages;
    }

    public String getJsonString() {
        // Writes error and messages, with each Message's fields by name, so fromJsonString can
        // restore the same conversation.
        return new Gson().toJson(this);
    }

    /**
     * Returns null for an empty string.
     */
    public ConsultantResponse fromJsonString(String json) {
        return new Gson().fromJson(json, ConsultantResponse.class);
    }

    /**
     * Read-only: its values come only from parsing.
     */
    public static class Message implements Serializable {
        private String name;
        private String text;
        private String date;
        // true for the consultant's replies
        private boolean answer;

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getDate() {
            return date;
        }

        public boolean isAnswer() {
            return answer;
        }
    }
}
