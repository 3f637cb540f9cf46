// Stand-in for the Juphoon cloud SDK's media channel (com.juphoon.cloud.JCMediaChannel): a conference room
// that the calls here only create.
package com.juphoon.cloud;

public class JCMediaChannel {
    public static class PropChangeParam {
    }

    public static JCMediaChannel create(JCClient client, JCMediaDevice device, JCMediaChannelCallback callback) {
        return new JCMediaChannel();
    }
}
