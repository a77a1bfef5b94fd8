/*
 * Static wrappers for newer platform calls: building VibrationAttributes with notification usage,
 * and switching the status and navigation bars between light and dark appearance through a
 * WindowInsetsController. Each bar method passes one appearance flag as the mask. It turns the
 * flag on by also passing it as the value, or off by passing 0.
 */
package app.ui.listeners;

import android.os.VibrationAttributes;
import android.view.WindowInsetsController;

public abstract class SystemUiCompat {
   public static VibrationAttributes.Builder createVibrationBuilder() {
      return new VibrationAttributes.Builder();
   }

   public static VibrationAttributes.Builder setNotificationUsage(VibrationAttributes.Builder builder) {
      return builder.setUsage(VibrationAttributes.USAGE_NOTIFICATION);
   }

   public static void noOp() {
   }

   /**
    * The mask limits the change to the light status bar bit, so other appearance flags stay.
    */
   public static void setLightStatusBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
   }

   public static void setDarkStatusBars(WindowInsetsController ic) {
      // Clearing the light flag gives a dark bar with light-colored icons.
      ic.setSystemBarsAppearance(0,WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
   }

   /**
    * Passing value 0 with the same mask clears it.
    */
   public static void setLightNavigationBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
   }

   public static void setDarkNavigationBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(0,WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
   }
}
