// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): keeps every logged event for the tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<Map.Entry<String, Bundle>> loggedEvents = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new AbstractMap.SimpleEntry<>(name, params));
    }

    /** Test hook: the events logged so far (name, bundle), oldest first; the list itself, so a test may clear it. */
    public static List<Map.Entry<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String SEARCH_TERM = "search_term";
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String VIEW_ITEM = "view_item";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String VIEW_SEARCH_RESULTS = "view_search_results";
    }
}
