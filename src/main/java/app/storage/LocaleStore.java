package app.storage;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class LocaleStore {
    public static final String FILE_NAME = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    /**
     * The app's stored language tags: the application_locales attribute of the locales element in
     * the record file in the app's files dir. "" when there is no file or no tags.
     */
    public static String readLocales(Context context) {
        try (FileInputStream in = context.openFileInput(FILE_NAME)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags == null ? "" : tags;
                }
            }
        } catch (Exception e) {
            // no file or an unreadable one: nothing stored
        }
        return "";
    }
}
