// Stand-in for the Juphoon cloud SDK's media device callback (com.juphoon.cloud.JCMediaDeviceCallback).
package com.juphoon.cloud;

public interface JCMediaDeviceCallback {
    default void onCameraUpdate() {
    }

    default void onAudioOutputTypeChange(int audioRouteType) {
    }

    default void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
    }

    default void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
    }

    default void onVideoError(JCMediaDeviceVideoCanvas canvas) {
    }

    default void onAudioError(boolean error) {
    }

    default void onAudioResume() {
    }

    default void onNeedKeyFrame() {
    }
}
