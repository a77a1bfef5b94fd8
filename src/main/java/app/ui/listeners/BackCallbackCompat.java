package app.ui.listeners;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.l_2;

public abstract class BackCallbackCompat{
   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, l_2 callback) {
      // 1000000 is PRIORITY_OVERLAY, which runs ahead of default-priority callbacks.
      dispatcher.registerOnBackInvokedCallback(1000000,callback);
   }
}
