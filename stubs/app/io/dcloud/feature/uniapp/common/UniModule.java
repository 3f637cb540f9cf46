// Stand-in for the uni-app runtime's native module base class (io.dcloud.feature.uniapp.common.UniModule): the
// host creates the module and sets mUniSDKInstance, the page instance the module reaches its Context and global
// events through.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {

    /** Set by the host when it loads the module. */
    public UniSDKInstance mUniSDKInstance;
}
