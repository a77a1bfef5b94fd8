/*
 * Holds one PlatformLocales; EMPTY wraps the platform's empty LocaleList and stands for no
 * locales.
 */
package app.locale;

import android.os.LocaleList;

public final class Locales {
    public static final Locales EMPTY = new Locales(new PlatformLocales(LocaleList.getEmptyLocaleList()));

    public final PlatformLocales impl;

    public Locales(PlatformLocales impl) {
        this.impl = impl;
    }
}
