package com.alreza.common.device;

import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseWebViewActivity;

/** Opens the screens around adding and managing devices and members. */
public class DeviceAdder {

    /** The help page on adding and using devices. */
    public static void showHelp() {
        BaseApplication app = BaseApplication.getInstance();
        BaseWebViewActivity.start(app, app.getString(R.string.ctrl_guide_problem_str), AppRecord.appendExtParams(AppRecord.helpUrl));
    }
}
