// Stand-in for the Juphoon cloud SDK's network change callback (com.juphoon.cloud.JCNetCallback).
package com.juphoon.cloud;

public interface JCNetCallback {
    void onNetChange(int newNetType, int oldNetType);
}
