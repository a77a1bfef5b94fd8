/*
 * Casts an untyped service object to LocaleManager and forwards getting or setting the app
 * locales; an argument that is not a LocaleManager throws ClassCastException.
 */
package app.delegate;

import android.app.LocaleManager;
import android.os.LocaleList;

/**
 * Calls on the "locale" system service (LocaleManager, API 33+).
 */
public abstract class LocaleManagerCalls {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
