package app.delegate;

import android.os.LocaleList;

public abstract class LocaleParsing {
    /**
     * Comma-separated BCP 47 tags to a LocaleList; "" gives the empty list.
     */
    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
