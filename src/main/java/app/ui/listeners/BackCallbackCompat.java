package app.ui.listeners;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.l_2;

public abstract class BackCallbackCompat{
   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, l_2 callback) {
      // The overlay priority runs ahead of default-priority callbacks.
      dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY,callback);
   }
}
