// Stand-in for the weex annotation (com.taobao.weex.ui.component.WXComponentProp) that marks the setter of a
// component attribute; the runtime stand-in (io.dcloud.uts.component.UTSComponent) applies attributes by it.
package com.taobao.weex.ui.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WXComponentProp {
    String name();
}
