// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): records the topics subscribed to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final Set<String> subscribedTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }

    /** Test hook: the topics subscribed to so far. */
    public static Set<String> getSubscribedTopics() {
        return subscribedTopics;
    }
}
