/*
 * Handles a back press in one of two ways, picked by kind. For MainActivity it asks the page's
 * script whether it handled the press and leaves the rest to BackPressJsCallback. For an o_2 host
 * it runs a sequence of calls on that object that moves the last entry of its list d into B. The
 * MainActivity constructor sets enabled true and the o_2 constructor sets it false, both through
 * the boolean constructor that creates the callbacks list.
 */
package app.ui.listeners;

import androidx.fragment.app.o_2;

import cn.jtsq.home.MainActivity;

import functions.FragmentStateHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressHandler {
    // 0: web page back handling for MainActivity, otherwise fragment back stack
    public int kind;
    public boolean enabled;
    public final CopyOnWriteArrayList callbacks;
    public Object host;
    public FragmentStateHolder store;

    public BackPressHandler(o_2 o) {
        this(false);
        this.kind = 1;
        this.host = o;
    }

    public final void handleBackPressed() {
        switch (this.kind) {
            // The script evaluates to the page's handleAndroidBack result, or to false when the
            // page defines none. The result arrives as a string.
            case 0:
                ((MainActivity) host).webView
                        .evaluateJavascript(
                                "(window.handleAndroidBack ? window.handleAndroidBack() : false)",
                                new BackPressJsCallback(this));
                break;
            default:
                o_2 fragmentManager = (o_2) this.host;
                fragmentManager.f(true);
                if (fragmentManager.g.a) {
                    fragmentManager.f(false);
                    fragmentManager.e(true);
                    ArrayList records = fragmentManager.B;
                    ArrayList popFlags = fragmentManager.C;
                    ArrayList backStack = fragmentManager.d;
                    // i is the last index of d, or -1 when d is null or empty. With three entries
                    // i is 2 and the loop below runs once, for index 2.
                    int i = -1;
                    if (backStack != null && !backStack.isEmpty()) {
                        i = fragmentManager.d.size() - 1;
                    }
                    if (i >= 0) {
                        for (int size = fragmentManager.d.size() - 1; size >= i; size--) {
                            records.add(fragmentManager.d.remove(size));
                            popFlags.add(Boolean.TRUE);
                        }
                        fragmentManager.b = true;
                        // finally makes a() run even when j throws.
                        try {
                            fragmentManager.j(fragmentManager.B, fragmentManager.C);
                        } finally {
                            fragmentManager.a();
                        }
                    }
                    fragmentManager.k();
                    fragmentManager.c.b.values().removeAll(Collections.singleton(null));
                } else {
                    fragmentManager.f.b();
                }
                break;
        }
    }

    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.host = mainActivity;
    }

    public BackPressHandler(boolean z) {
        this.enabled = z;
        this.callbacks = new CopyOnWriteArrayList();
    }
}
