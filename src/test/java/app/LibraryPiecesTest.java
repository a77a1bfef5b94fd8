package app;

import static org.junit.Assert.*;
import static text.strings.StringSearchKt.indexOfPeriod;
import static text.strings.StringSearchKt.substringAfterLastDot;
import static util.collections.MapBuilders.capacityFor;
import static util.collections.MapBuilders.toMap;

import R.Pair;
import R.SafeLazy;
import androidx.activity.k_2;
import androidx.fragment.app.o_2;
import app.lifecycle.Extras;
import app.lifecycle.MutableExtras;
import app.ui.listeners.BackPressHandler;
import app.viewmodel.StoreViewModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import util.collections.ArrayOps;
import util.collections.EmptyMap;
import util.ranges.IntRange;

public class LibraryPiecesTest {
    private static List<Object> values(int first, int last, int step) {
        List<Object> out = new ArrayList<>();
        new IntRange(first, last, step).forEach(out::add);
        return out;
    }

    @Test
    public void safeLazyComputesOnceAndRetriesAfterThrow() {
        int[] calls = {0};
        SafeLazy lazy = new SafeLazy(new k_2(() -> {
            if (calls[0]++ == 0) {
                throw new IllegalStateException();
            }
            return "v" + calls[0];
        }));
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.toString());
    }

    @Test
    public void rangesStringsMapsAndArrays() {
        assertEquals(List.of(0, 3, 6, 9), values(0, 10, 3));
        assertEquals(List.of(-5, -2, 1, 4), values(-5, 5, 3));
        assertEquals(List.of(10, 7, 4, 1), values(10, 0, -3));
        assertEquals(List.of(), values(5, 0, 1));
        assertEquals(3, indexOfPeriod("a.b.c", 2, false));
        assertEquals(0, indexOfPeriod(".b", -2, true));
        assertEquals(2, indexOfPeriod(new StringBuilder("ab.c"), 0, false));
        assertEquals("png", substringAfterLastDot("a.b.png"));
        assertEquals("", substringAfterLastDot("name."));

        assertSame(EmptyMap.INSTANCE, toMap(new ArrayList()));
        assertEquals(Map.of("a", 1), toMap(new ArrayList<>(List.of(new Pair("a", 1)))));
        Map many = toMap(new ArrayList<>(List.of(new Pair("b", 1), new Pair("a", 2), new Pair("b", 3))));
        assertEquals(List.of("b", "a"), new ArrayList<>(many.keySet()));
        assertEquals(3, many.get("b"));
        assertEquals(3, capacityFor(2));
        assertEquals(9, capacityFor(6));

        Object[] dest = new Object[4];
        ArrayOps.copyInto(new Object[] {1, 2, 3, 4, 5}, dest, 1, 2, 5);
        assertArrayEquals(new Object[] {null, 3, 4, 5}, dest);
    }

    @Test
    public void backPressPopsTopRecordOrHandsBack() {
        o_2 manager = new o_2();
        Object bottom = new Object(), top = new Object();
        manager.d.addAll(List.of(bottom, top));
        manager.g.a = true;
        BackPressHandler handler = new BackPressHandler(manager);
        handler.handleBackPressed();
        assertEquals(List.of(bottom), manager.d);
        assertEquals(List.of(top), manager.executed);
        assertEquals(List.of("f(true)", "f(false)", "e(true)", "j", "a", "k"), manager.calls);

        manager.g.a = false;
        handler.handleBackPressed();
        assertEquals(1, manager.f.backPresses);
        assertEquals(List.of(bottom), manager.d);
    }

    @Test
    public void storeViewModelClearsEmptyStoreAndExtrasAreCopied() {
        StoreViewModel model = new StoreViewModel();
        model.a();
        assertEquals(0, model.store.size);

        Extras source = new Extras() {
        };
        source.map.put("k", "v");
        MutableExtras copy = new MutableExtras(source);
        source.map.put("later", 1);
        assertEquals(Map.of("k", "v"), copy.map);
    }
}
