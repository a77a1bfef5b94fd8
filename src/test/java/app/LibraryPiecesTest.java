package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import R.Pair;
import R.SafeLazy;
import androidx.activity.k_2;
import androidx.fragment.app.a_2;
import androidx.fragment.app.o_2;
import app.lifecycle.Extras;
import app.lifecycle.MutableExtras;
import app.ui.listeners.BackPressHandler;
import app.viewmodel.StoreViewModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import text.strings.StringSearchKt;
import util.collections.ArrayOps;
import util.collections.EmptyMap;
import util.collections.MapBuilders;
import util.ranges.IntRange;

public class LibraryPiecesTest {
    private static List<Object> values(IntRange range) {
        List<Object> out = new ArrayList<>();
        range.forEach(out::add);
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
        assertEquals(0, calls[0]);
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.toString());
        assertEquals(2, calls[0]);
    }

    @Test
    public void rangesStringsMapsAndArrays() {
        assertEquals(Arrays.asList(0, 3, 6, 9), values(new IntRange(0, 10, 3)));
        assertEquals(Arrays.asList(-5, -2, 1, 4), values(new IntRange(-5, 5, 3)));
        assertEquals(Arrays.asList(10, 7, 4, 1), values(new IntRange(10, 0, -3)));
        assertEquals(List.of(), values(new IntRange(5, 0, 1)));
        assertThrows(IllegalArgumentException.class, () -> new IntRange(0, 1, 0));

        assertEquals(3, StringSearchKt.indexOfPeriod("a.b.c", 2, false));
        assertEquals(1, StringSearchKt.indexOfPeriod("a.b", -2, true));
        assertEquals(-1, StringSearchKt.indexOfPeriod("ab", 5, true));
        assertEquals(2, StringSearchKt.indexOfPeriod(new StringBuilder("ab.c"), 0, false));
        assertEquals(-1, StringSearchKt.indexOfPeriod(new StringBuilder("ab"), 0, true));
        assertEquals("png", StringSearchKt.substringAfterLastDot("a.b.png"));
        assertEquals("", StringSearchKt.substringAfterLastDot("name."));
        assertEquals("none", StringSearchKt.substringAfterLastDot("none"));

        assertSame(EmptyMap.INSTANCE, MapBuilders.toMap(new ArrayList()));
        Map one = MapBuilders.toMap(new ArrayList<>(List.of(new Pair("a", 1))));
        assertEquals(Map.of("a", 1), one);
        assertThrows(UnsupportedOperationException.class, () -> one.put("b", 2));
        Map many = MapBuilders.toMap(new ArrayList<>(List.of(new Pair("b", 1), new Pair("a", 2), new Pair("b", 3))));
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(many.keySet()));
        assertEquals(3, many.get("b"));
        assertEquals(-1, MapBuilders.capacityFor(-1));
        assertEquals(3, MapBuilders.capacityFor(2));
        assertEquals(9, MapBuilders.capacityFor(6));
        assertEquals(Integer.MAX_VALUE, MapBuilders.capacityFor(1 << 30));

        Object[] dest = new Object[4];
        ArrayOps.copyInto(new Object[] {1, 2, 3, 4, 5}, dest, 1, 2, 5);
        assertArrayEquals(new Object[] {null, 3, 4, 5}, dest);
    }

    @Test
    public void backPressPopsTopRecordOrHandsBack() {
        o_2 manager = new o_2();
        a_2 bottom = new a_2();
        a_2 top = new a_2();
        manager.d.addAll(List.of(bottom, top));
        manager.c.b.put(1, null);
        manager.c.b.put(2, "kept");
        manager.g.a = true;
        BackPressHandler handler = new BackPressHandler(manager);
        handler.handleBackPressed();
        assertEquals(List.of(bottom), manager.d);
        assertEquals(List.of(top), manager.executed);
        assertEquals(List.of("f(true)", "f(false)", "e(true)", "j", "a", "k"), manager.calls);
        assertEquals(Map.of(2, "kept"), manager.c.b);
        assertEquals(0, manager.f.backPresses);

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
