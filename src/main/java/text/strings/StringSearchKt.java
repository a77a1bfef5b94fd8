/*
 * Finds periods in text and extracts the part after the last one. indexOfPeriod returns the first
 * index at or after startIndex where "." matches, or -1. Case-sensitive String input goes straight
 * to String.indexOf. Other input walks an IntRange from startIndex to the text length, comparing
 * one position at a time. substringAfterLastDot does not use it.
 */
package text.strings;

import util.ranges.IntProgression;
import util.ranges.IntRange;
import internal.Intrinsics;

public abstract class StringSearchKt extends CharSequenceBase {
    public static final int indexOfPeriod(CharSequence text, int startIndex, boolean ignoreCase) {
        boolean matched;
        if (!ignoreCase && (text instanceof String)) {
            return ((String) text).indexOf(".", startIndex);
        }
        int length = text.length();
        if (startIndex < 0) {
            startIndex = 0;
        }
        // The range's upper end is the text length, one past the last character; that index never
        // matches, because regionMatches and the bounds check below both reject it. A start beyond
        // the length gives an empty range and -1.
        IntProgression range = new IntRange(startIndex, length > text.length() ? text.length() : length, 1);
        boolean isString = text instanceof String;
        int step = range.step;
        int index = range.first;
        int last = range.last;
        if (isString) {
            if ((step > 0 && index <= last) || (step < 0 && last <= index)) {
                while (true) {
                    String string = (String) text;
                    // Example: "a.b" searched from 0 fails at index 0, matches at 1 and returns 1;
                    // empty text returns -1.
                    if (!ignoreCase ? ".".regionMatches(0, string, index, 1) : ".".regionMatches(ignoreCase, 0, string, index, 1)) {
                        return index;
                    }
                    if (index == last) {
                        break;
                    }
                    index += step;
                }
            }
            return -1;
        } else if ((step <= 0 || index > last) && (step >= 0 || last > index)) {
            return -1;
        } else {
            while (true) {
                int patternLength = ".".length();
                // Positions where the pattern would run past the end count as no match instead of
                // throwing.
                if (index >= 0 && ".".length() - patternLength >= 0 && index <= text.length() - patternLength) {
                    int offset = 0;
                    while (true) {
                        if (offset >= patternLength) {
                            matched = true;
                            break;
                        }
                        char expected = ".".charAt(offset);
                        char actual = text.charAt(index + offset);
                        boolean sameChar;
                        if (expected != actual) {
                            if (ignoreCase) {
                                // Characters count as equal ignoring case when their uppercase
                                // forms, or the lowercase forms of those, are equal.
                                char upperExpected = Character.toUpperCase(expected);
                                char upperActual = Character.toUpperCase(actual);
                                sameChar = upperExpected == upperActual || Character.toLowerCase(upperExpected) == Character.toLowerCase(upperActual);
                            } else {
                                sameChar = false;
                            }
                        } else {
                            sameChar = true;
                        }
                        if (!sameChar) {
                            matched = false;
                            break;
                        } else {
                            offset++;
                        }
                    }
                } else {
                    matched = false;
                }
                if (matched) {
                    break;
                } else if (index == last) {
                    return -1;
                } else {
                    index += step;
                }
            }
            return index;
        }
    }

    public static String substringAfterLastDot(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(text, "missingDelimiterValue");
        // No dot returns the whole text, and a trailing dot yields an empty string: "photo.jpg"
        // gives "jpg", "a.b." gives "", and "readme" gives "readme".
        int lastIndexOf = text.lastIndexOf('.', text.length() - 1);
        if (lastIndexOf != -1) {
            String substring = text.substring(lastIndexOf + 1, text.length());
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
            return substring;
        }
        return text;
    }
}
