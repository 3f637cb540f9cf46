package com.lorradex.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class of the message library with the codes it handles. */
@Retention(RetentionPolicy.CLASS)
public @interface CodeInfo {
    int[] codes();
}
