// Stand-in for the Juphoon cloud SDK's client callback (com.juphoon.cloud.JCClientCallback).
package com.juphoon.cloud;

public interface JCClientCallback {
    void onLogin(boolean result, int reason);

    void onLogout(int reason);

    void onClientStateChange(int state, int oldState);

    default void onServerMessageReceive(String type, String params, String message) {
    }

    default void onOnlineMessageSendResult(int operationId, boolean result) {
    }

    default void onOnlineMessageReceive(String userId, String content) {
    }
}
