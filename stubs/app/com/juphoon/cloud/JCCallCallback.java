// Stand-in for the Juphoon cloud SDK's call callback (com.juphoon.cloud.JCCallCallback).
package com.juphoon.cloud;

public interface JCCallCallback {
    void onCallItemAdd(JCCallItem item);

    void onCallItemRemove(JCCallItem item, int reason, String description);

    void onCallItemUpdate(JCCallItem item, JCCallItem.ChangeParam changeParam);

    default void onMessageReceive(String type, String content, JCCallItem item) {
    }

    default void onMissedCallItem(JCCallItem item) {
    }

    default void onDtmfReceived(JCCallItem item, int value) {
    }

    default void onEarlyMediaReceived(JCCallItem item) {
    }

    default void onSipRingInfoReceived(JCCallItem item, String callSipType) {
    }
}
