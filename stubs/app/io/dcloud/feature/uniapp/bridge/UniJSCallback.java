// Stand-in for the uni-app runtime's JS callback (io.dcloud.feature.uniapp.bridge.UniJSCallback): the host hands
// one to each module call and passes what the module gives it back to the page's JS function.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** Answers the JS call; the JS function is released afterwards. */
    void invoke(Object data);

    /** Answers the JS call and keeps the JS function for later answers. */
    void invokeAndKeepAlive(Object data);
}
