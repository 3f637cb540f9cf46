package uts.sdk.modules.juphoonPlugin;

/**
 * UTS 资源引用封装类
 * 用于在 Android 工程文件中通过 R 类引用资源文件。
 */
public final class R {
    private R() {}

    /**
     * layout 资源引用
     */
    public static final class layout {
        private layout() {}
        
        public static int activity_call = 2131427356;
    }

    /**
     * id 资源引用
     */
    public static final class id {
        private id() {}
        
        public static int fl_video_panel = 2131230946;
    }
}
