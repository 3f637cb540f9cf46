// Stand-in for the Juphoon cloud SDK's push (com.juphoon.cloud.JCPush): no push service here.
package com.juphoon.cloud;

public class JCPush {
    public static JCPush create(JCClient client) {
        return new JCPush();
    }
}
