package com.alreza.common.dialog;

import android.content.Context;

/** The list dialog under the name some screens use: see {@link DialogBuilder2}. */
public class ListDialogBuilder extends DialogBuilder2 {

    public ListDialogBuilder(Context context) {
        super(context);
    }
}
