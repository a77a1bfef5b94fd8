package app.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import app.callbacks.MultiCallback;
import app.delegate.DelegateImpl;
import app.delegate.LocaleManagerCalls;
import app.delegate.LocaleParsing;
import app.delegate.UiDelegate;
import app.locale.Locales;
import app.locale.PlatformLocales;
import app.storage.LocaleStore;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleSetupTask implements Runnable {
    public final int taskType;
    public final Context ctx;

    public LocaleSetupTask(Context context, int taskType) {
        this.taskType = taskType;
        this.ctx = context;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue()).execute(
                        new LocaleSetupTask(this.ctx, 1));
                return;
            case 1: {
                DirectExecutor executor = new DirectExecutor();
                MultiCallback callback = ProfileSupport.DEFAULT_CALLBACK;
                ProfileSupport.install(this.ctx, executor, callback, false);
                return;
            }
            default: {
                int i = Build.VERSION.SDK_INT;
                if (i >= Build.VERSION_CODES.TIRAMISU) {
                    Context context = this.ctx;
                    ComponentName name = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Restores the stored app locales once, then marks the holder service as enabled
                    if (context.getPackageManager().getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        Locales locales;
                        found: {
                            if (i >= Build.VERSION_CODES.TIRAMISU) {
                                Iterator delegates = UiDelegate.activeDelegates.iterator();
                                while (true) {
                                    Object systemService;
                                    if (delegates.hasNext()) {
                                        UiDelegate delegate = (UiDelegate) ((WeakReference) delegates.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context appContext = ((DelegateImpl) delegate).context;
                                        if (appContext == null) {
                                            continue;
                                        }
                                        systemService = appContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    if (systemService != null) {
                                        LocaleList list = LocaleManagerCalls.getApplicationLocales(systemService);
                                        locales = new Locales(new PlatformLocales(list));
                                        break found;
                                    }
                                    break;
                                }
                                locales = Locales.EMPTY;
                            } else {
                                locales = UiDelegate.storedLocales;
                                if (locales == null) {
                                    locales = Locales.EMPTY;
                                }
                            }
                        }
                        if (locales.impl.localeList.isEmpty()) {
                            String tags = LocaleStore.readLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerCalls.setApplicationLocales(systemService, LocaleParsing.forLanguageTags(tags));
                            }
                        }
                        context.getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                UiDelegate.localesSynced = true;
                return;
            }
        }
    }
}
