package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocaleManager;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Looper;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;
import androidx.activity.i_2;
import androidx.activity.j_2;
import androidx.lifecycle.l_2;
import androidx.lifecycle.z_2;
import app.background.LocaleSetupTask;
import app.delegate.DelegateImpl;
import app.delegate.SequentialExecutor;
import app.delegate.UiDelegate;
import app.input.InputContentSource;
import app.input.InputContentWrapper;
import app.storage.LocaleStore;
import app.ui.listeners.ActivityResultHandler;
import app.ui.listeners.BackgroundTask;
import app.ui.listeners.SocketWorkerTask;
import app.widget.TypefaceApplier;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    public static class Probe extends j_2 {
        int menus, recreates;

        @Override
        public void invalidateOptionsMenu() {
            menus++;
        }

        @Override
        public void recreate() {
            recreates++;
        }
    }

    @Test
    public void profileInstallRunsDelayedAndReportsUnsupportedApi() throws Exception {
        new app.background.BackgroundTask(app, 0, app).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        List<ShadowLog.LogItem> logs = List.of();
        for (int i = 0; i < 100 && logs.isEmpty(); i++) {
            Thread.sleep(50);
            logs = ShadowLog.getLogsForTag("ProfileInstaller");
        }
        assertEquals(1, logs.size());
        assertEquals("Unsupported API level for baseline profiles: 35", logs.get(0).msg);
    }

    @Test
    public void localeSetupAppliesStoredTagsOnlyWhenAppHasNone() throws Exception {
        Files.writeString(new File(app.getFilesDir(), LocaleStore.FILE_NAME).toPath(), "<locales application_locales='fr-FR,de'/>");
        LocaleManager locales = app.getSystemService(LocaleManager.class);
        PackageManager pm = app.getPackageManager();
        ComponentName holder = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");
        new LocaleSetupTask(app, 2).run();
        assertEquals("fr-FR,de", locales.getApplicationLocales().toLanguageTags());
        assertEquals(1, pm.getComponentEnabledSetting(holder));
        assertTrue(UiDelegate.localesSynced);

        locales.setApplicationLocales(LocaleList.forLanguageTags("it"));
        pm.setComponentEnabledSetting(holder, 0, 1);
        DelegateImpl delegate = new DelegateImpl(app);
        WeakReference<DelegateImpl> ref = new WeakReference<>(delegate);
        UiDelegate.activeDelegates.add(ref);
        new LocaleSetupTask(app, 2).run();
        UiDelegate.activeDelegates.remove(ref);
        Reference.reachabilityFence(delegate);
        assertEquals("it", locales.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void sequentialExecutorRunsTasksOneAfterAnother() {
        List<Runnable> queued = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        SequentialExecutor executor = new SequentialExecutor(queued::add);
        executor.execute(() -> ran.add("a"));
        executor.execute(() -> {
            throw new IllegalStateException();
        });
        executor.execute(() -> ran.add("c"));
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertThrows(IllegalStateException.class, queued.get(1)::run);
        queued.get(2).run();
        assertEquals(List.of("a", "c"), ran);
    }

    @Test
    public void defaultCaseAppliesTypeface() {
        TextView view = new TextView(app);
        new app.background.BackgroundTask(new TypefaceApplier(view), 6, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, view.getTypeface());
    }

    private static List<l_2> lifecycle(int started, int resumed, boolean paused) {
        z_2 owner = new z_2();
        owner.a = started;
        owner.b = resumed;
        owner.c = paused;
        new BackgroundTask(6, owner).run();
        return owner.f.events;
    }

    @Test
    public void listenerTasks() {
        Probe activity = Robolectric.buildActivity(Probe.class).create().get();
        new BackgroundTask(2, activity).run();
        assertEquals(1, activity.menus);
        new BackgroundTask(7, activity).run();
        activity.finish();
        new BackgroundTask(7, activity).run();
        assertEquals(1, activity.recreates);

        int[] runs = {0};
        i_2 once = new i_2();
        once.b = () -> runs[0]++;
        new BackgroundTask(3, once).run();
        new BackgroundTask(3, once).run();
        new BackgroundTask(4, new e.h_2(() -> runs[0] += 10)).run();
        assertEquals(11, runs[0]);

        assertEquals(List.of(l_2.ON_PAUSE, l_2.ON_STOP), lifecycle(0, 0, false));
        assertEquals(List.of(l_2.ON_PAUSE), lifecycle(1, 0, false));
        assertEquals(List.of(l_2.ON_STOP), lifecycle(0, 1, true));
        assertEquals(List.of(), lifecycle(0, 1, false));
    }

    private static D.g_2 loadFont(Context context) throws Exception {
        D.g_2 repo = new D.g_2();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new SocketWorkerTask(new C.i_2(context), repo, executor, 2).run();
        assertTrue(repo.done.await(10, TimeUnit.SECONDS));
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(context == null ? 0 : 1, executor.getCompletedTaskCount());
        return repo;
    }

    @Test
    public void emojiFontLoadsOrReportsFailure() throws Exception {
        D.g_2.fontFile = File.createTempFile("font", ".ttf");
        D.g_2.fontFile.deleteOnExit();
        Files.write(D.g_2.fontFile.toPath(), new byte[] {0, 1, 0, 0, 0, 0});
        D.g_2 repo = loadFont(app);
        assertNotNull(repo.loaded.a);
        assertEquals(6, repo.loaded.b.capacity());
        assertEquals("EmojiCompat font provider not available on this device.", loadFont(null).failure.getMessage());
    }

    @Test
    public void commitContentHandsImeContentToView() {
        String key = "androidx.core.view.extra.INPUT_CONTENT_INFO";
        ContentInfo[] got = {null};
        View view = new View(app);
        view.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> {
            got[0] = payload;
            return got[0].getExtras().containsKey(key) ? null : payload;
        });
        Uri content = Uri.parse("content://cn.jtsq.home/a.png");
        InputContentInfo info = new InputContentInfo(content, new ClipDescription("a", new String[] {"image/png"}));
        InputContentWrapper wrapper = new InputContentWrapper(new InputContentSource(info));
        ActivityResultHandler handler = new ActivityResultHandler(view, 0);
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        assertTrue(handler.commitContent(wrapper, 1, extras));
        assertEquals(content, got[0].getClip().getItemAt(0).getUri());
        assertEquals("v", got[0].getExtras().getString("k"));
        assertSame(info, got[0].getExtras().getParcelable(key));
        assertFalse(extras.containsKey(key));
        assertFalse(handler.commitContent(wrapper, 0, extras));
    }
}
