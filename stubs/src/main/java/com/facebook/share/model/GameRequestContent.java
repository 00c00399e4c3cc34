package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls.
 */
public final class GameRequestContent {

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private final String message;
    private final String title;
    private final Filters filters;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        filters = builder.filters;
        recipients = builder.recipients;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    @Override
    public String toString() {
        return "request \"" + title + "\" \"" + message + "\" to " + (recipients.isEmpty() ? "friends chosen, " + filters : recipients);
    }

    public static class Builder {
        private String message;
        private String title;
        private Filters filters;
        private final List<String> recipients = new ArrayList<>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        /**
         * Unlike the SDK's builder, which keeps the list it is given, each call here appends and
         * null is ignored, so getRecipients is never null.
         */
        public Builder setRecipients(List<String> recipients) {
            if (recipients != null) {
                this.recipients.addAll(recipients);
            }
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
