package app.ui.listeners;

import android.os.VibrationAttributes;
import android.view.WindowInsetsController;

public abstract class SystemUiCompat {
   public static VibrationAttributes.Builder createVibrationBuilder() {
      return new VibrationAttributes.Builder();
   }

   public static VibrationAttributes.Builder setNotificationUsage(VibrationAttributes.Builder builder) {
      return builder.setUsage(49);
   }

   public static void noOp() {
   }

   /**
    * 8 is APPEARANCE_LIGHT_STATUS_BARS, and the mask limits the change to that bit so other
    * appearance flags stay as they are.
    */
   public static void setLightStatusBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(8,8);
   }

   public static void setDarkStatusBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(0,8);
   }

   /**
    * 16 is APPEARANCE_LIGHT_NAVIGATION_BARS. Passing value 0 with the same mask clears it.
    */
   public static void setLightNavigationBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(16,16);
   }

   public static void setDarkNavigationBars(WindowInsetsController ic) {
      ic.setSystemBarsAppearance(0,16);
   }
}
