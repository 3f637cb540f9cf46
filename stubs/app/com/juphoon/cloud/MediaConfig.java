// Stand-in for the Juphoon cloud SDK's media settings (com.juphoon.cloud.MediaConfig), made from a mode number.
package com.juphoon.cloud;

public class MediaConfig {
    public final int mode;

    private MediaConfig(int mode) {
        this.mode = mode;
    }

    public static MediaConfig generateByMode(int mode) {
        return new MediaConfig(mode);
    }
}
