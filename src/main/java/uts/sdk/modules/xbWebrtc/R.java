package uts.sdk.modules.xbWebrtc;

/**
 * UTS 资源引用封装类
 * 用于在 Android 工程文件中通过 R 类引用资源文件。
 */
public final class R {
    private R() {}
}
