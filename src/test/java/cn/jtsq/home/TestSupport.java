/*
 * Helpers shared by the screen, job and bridge tests. waitFor polls a condition while running the
 * main looper, and findText searches a view tree for exact text. post sends a chat message over
 * HTTP as a given user and returns the id in the reply.
 */
package cn.jtsq.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Waiting with the main looper running, and posting to the backend stand-in as another member. */
final class TestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Each round idles the main looper first, so work that other threads posted there runs before
     * the condition is read, then sleeps 50 ms; with ms of 15000 that is roughly 300 rounds before
     * it returns false, and a zero or negative ms returns false without checking.
     */
    static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The TextView (or Button) under root showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        // contentEquals compares the whole CharSequence, so partial text never matches, and spans
        // in the view's text make no difference.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Searches depth-first in child order and the first match wins; for a view that is not a
        // ViewGroup the loop ends at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** POST /api/v1/messages as the user with this token; answers the stored message's id. */
    static long post(String token, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://backend.example/api/v1/messages").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setRequestProperty("Content-Type", "application/json");
        // Closing the stream finishes sending the body before the response code is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the calling test.
        if (conn.getResponseCode() != 200) {
            throw new AssertionError("post answered " + conn.getResponseCode());
        }
        String body = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply must be a JSON object whose message object carries a numeric id.
        return new JSONObject(body).getJSONObject("message").getLong("id");
    }
}
