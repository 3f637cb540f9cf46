/*
 * Intent whose flags are set to FLAG_ACTIVITY_NEW_TASK alone, so the started activity opens in a
 * new task.
 */
package com.alreza.main.ui.me.account;

import android.content.Context;
import android.content.Intent;

class NewTaskIntent extends Intent {
  NewTaskIntent(Context packageContext, Class<?> cls) {
    super(packageContext, cls);
    setFlags(FLAG_ACTIVITY_NEW_TASK);
  }
}
