/*
 * Runs one of eight unrelated background jobs, chosen by taskType, on whatever thread executes
 * this Runnable, casting target to the type that job expects; a mismatched target throws
 * ClassCastException. Job 0 keeps reconnecting the keep-alive service with exponential backoff
 * until its active flag clears. Job 1 queries a version endpoint and posts an update dialog to the
 * UI thread. Jobs 5 and 6 report results or lifecycle events under the locks and flags of their
 * targets, and job 7 recreates an activity by reflection on older Android releases.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import androidx.lifecycle.z_2;

import cn.jtsq.home.JintuKeepAliveService;
import cn.jtsq.home.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    /**
     * Both fields are fixed at construction; taskType 0 to 7 selects a case in run(), and any
     * other value does nothing.
     */
    public final int taskType;
    public final Object target;

    public BackgroundTask(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public void run() {
        switch (taskType) {
            // ====== TASK 0: 保活连接循环，断开后按退避时间重连 ======
            case 0: {
                JintuKeepAliveService service = (JintuKeepAliveService) target;
                // Backoff starts at 3 s and is kept across reconnect attempts, so repeated
                // short-lived connections lengthen the wait.
                int backoffSeconds = 3;
                while (service.active) {
                    // The token is read again on every pass, so a token saved or cleared between
                    // attempts takes effect on the next loop; with no token the loop only waits 5
                    // s and checks again.
                    String token = service.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE).getString("token", "");
                    long delay;
                    if (token != null && !token.isEmpty()) {
                        long startedAt = System.currentTimeMillis();
                        try {
                            // Any exception is treated like an ordinary disconnect, and the
                            // finally block closes the socket before the wait whether the call
                            // returned or threw.
                            service.connectAndListen(token);
                        } catch (Exception ignored) {
                        } finally {
                            service.closeSocket();
                        }
                        // Re-checked here so that a service stopped while connected exits at once
                        // instead of sleeping first.
                        if (!service.active) return;
                        // 连接保持超过 30 秒则重置退避时间，否则翻倍（最多 60 秒）
                        if (System.currentTimeMillis() - startedAt > 30000L) {
                            backoffSeconds = 3;
                        } else {
                            // Example: connections that each drop within 30 s give waits of 6, 12,
                            // 24, 48, 60, 60 s; one that lasted longer resets the next wait to 3
                            // s.
                            backoffSeconds = Math.min(backoffSeconds * 2, 60);
                        }
                        delay = backoffSeconds * 1000L;
                    } else {
                        delay = 5000L;
                    }
                    try {
                        // An interrupt only cuts the wait short; the loop then re-checks active
                        // and the token and reconnects without further delay.
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {}
                }
                break;
            }
            // ====== TASK 1: 检查更新 ======
            case 1: {
                MainActivity activity = (MainActivity) target;
                try {
                    android.content.pm.PackageInfo pi = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0);
                    int currentCode;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // The cast keeps only the low 32 bits of the long version code, which is
                        // the value older releases expose as versionCode.
                        currentCode = (int) pi.getLongVersionCode();
                    } else {
                        currentCode = pi.versionCode;
                    }
                    String apiUrl = "https://api.app.example/api/v1/app/version?platform=android&version_code=" + currentCode;
                    URL url = new URL(apiUrl);
                    java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);

                    // Non-200 replies, timeouts after 6 s and every other exception end the check
                    // silently, with no retry.
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) sb.append(line);
                        reader.close();

                        JSONObject json = new JSONObject(sb.toString());
                        boolean hasUpdate = json.optBoolean("has_update", false);

                        // A missing or false has_update shows nothing; each other field falls back
                        // to its default text or false when absent.
                        if (hasUpdate) {
                            final String versionName = json.optString("version_name", "新版本");
                            final String notes = json.optString("notes", "发现新版本，建议立即更新");
                            final String downloadUrl = json.optString("download_url", "https://app.example/download/");
                            final boolean forceUpdate = json.optBoolean("force", false);

                            // The dialog is handed to the UI thread because this code runs on a
                            // background thread.
                            activity.runOnUiThread(new UpdateDialogRunnable(activity, versionName, notes, downloadUrl, forceUpdate));
                        }
                    }
                } catch (Exception ignored) {}
                break;
            }
            // ====== TASK 2: j_2 — 刷新选项菜单 ======
            case 2: {
                ((androidx.activity.j_2) target).invalidateOptionsMenu();
                break;
            }
            // ====== TASK 3: i_2 — 执行其中缓存的 Runnable 并置空 ======
            case 3: {
                androidx.activity.i_2 holder = (androidx.activity.i_2) target;
                Runnable action = holder.b;
                if (action != null) {
                    action.run();
                    // The action runs at most once and the field is cleared afterwards; if it
                    // throws, the field stays set.
                    holder.b = null;
                }
                break;
            }
            // ====== TASK 4: e.h_2 ======
            case 4: {
                e.h_2.b((e.h_2) target);
                break;
            }
            // ====== TASK 5: q_2 — 字体加载 ======
            case 5: {
                androidx.emoji2.text.q_2 loader = (androidx.emoji2.text.q_2) target;

                // 回调已清除则不再加载
                synchronized (loader.d) {
                    // Loading is skipped when loader.h is already null; the check holds loader.d,
                    // the same lock used below when results are reported.
                    if (loader.h == null) return;
                }

                try {
                    // 获取字体数据
                    v.h_2 fontInfo = loader.c();
                    int resultCode = fontInfo.e;

                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Every nonzero code, including 2, becomes an exception that the outer catch
                    // reports through loader.h.I.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    // 构建 Typeface，映射字体文件并构建 t_2
                    androidx.emoji2.text.t_2 result;
                    try {
                        // Both trace sections are closed in finally blocks, so begin and end stay
                        // paired even when building the typeface throws.
                        android.os.Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        v.h_2[] fonts = {fontInfo};
                        Typeface typeface = r.f.a.o(context, fonts, 0);

                        java.nio.MappedByteBuffer buffer =
                                D.g_2.G(loader.a, fontInfo.a);
                        // Both the mapped buffer and the typeface must exist; either one null is
                        // reported as a failure.
                        if (buffer != null && typeface != null) {
                            try {
                                android.os.Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                result = new androidx.emoji2.text.t_2(typeface, D.g_2.O(buffer));
                            } finally {
                                android.os.Trace.endSection();
                            }
                        } else {
                            throw new RuntimeException("Unable to open file.");
                        }
                    } finally {
                        android.os.Trace.endSection();
                    }

                    // 加载成功
                    synchronized (loader.d) {
                        // loader.h is checked again because it may have been cleared while the
                        // font was being built.
                        if (loader.h != null) {
                            loader.h.J(result);
                        }
                    }
                    // loader.a() is called on both the success and the failure path.
                    loader.a();
                } catch (Throwable t) {
                    // 加载失败
                    synchronized (loader.d) {
                        if (loader.h != null) {
                            loader.h.I(t);
                        }
                    }
                    loader.a();
                }
                break;
            }
            // ====== TASK 6: z_2 — 按需分发 ON_PAUSE 和 ON_STOP 事件 ======
            case 6: {
                z_2 self = (z_2) target;
                int resumed = self.b;
                androidx.lifecycle.t_2 reg = self.f;
                // With b at 0, c is set before ON_PAUSE is dispatched, so the ON_STOP check below
                // sees it.
                if (resumed == 0) {
                    self.c = true;  // 已分发 pause
                    reg.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                int started = self.a;  // startedCount
                boolean pending = self.c;
                // ON_STOP needs a at 0 and c true. Example: b=0, a=0 dispatches ON_PAUSE then
                // ON_STOP; b=1, a=0 dispatches ON_STOP only if c was already set earlier.
                if (started == 0 && pending) {
                    reg.d(androidx.lifecycle.l_2.ON_STOP);
                    self.d = true;  // 已分发 stop
                }
                break;
            }
            // ====== TASK 7: recreate Activity ======
            case 7: {
                Activity activity = (Activity) target;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity.recreate();
                    } else {
                        // On P and above the platform recreate is used directly; below P the
                        // reflective path runs only when its handles from o.e_2 are available.
                        boolean defaultConfig = Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
                        Method changeMethod = o.e_2.f;
                        // On O and O_MR1 the reflective path needs the method in o.e_2.f; without
                        // it a plain recreate is used.
                        if (defaultConfig && changeMethod == null) {
                            activity.recreate();
                        } else if (o.e_2.e == null && o.e_2.d == null) {
                            activity.recreate();
                        } else {
                            try {
                                // Token and thread are read reflectively from the activity; if
                                // either is null, a plain recreate is used instead.
                                final Object token = o.e_2.c.get(activity);
                                if (token == null) { activity.recreate(); break; }
                                final Object thread = o.e_2.b.get(activity);
                                if (thread == null) { activity.recreate(); break; }
                                final Application application = activity.getApplication();
                                final o.d_2 callbacks = new o.d_2(activity);
                                // The callbacks are registered and the first o.c_2 task is posted
                                // before the reflective call is made.
                                application.registerActivityLifecycleCallbacks(callbacks);
                                o.e_2.g.post(new o.c_2(callbacks, 0, token));
                                try {
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                                        Boolean bool = Boolean.FALSE;
                                        // On O and O_MR1 the method is invoked on the thread
                                        // object with the token and fixed null, zero and false
                                        // arguments.
                                        changeMethod.invoke(thread, token, null, null, 0, bool, null, null, bool, bool);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    // This second o.c_2 task is posted from a finally block, so it
                                    // is queued even when the invoke throws.
                                    o.e_2.g.post(new o.c_2(application, callbacks, 1, false));
                                }
                            } catch (Throwable ignored) {
                                // Any failure on the reflective path falls back to a plain
                                // recreate.
                                activity.recreate();
                            }
                        }
                    }
                }
                break;
            }
            // Unknown task types are a no-op.
            default: {
                break;
            }
        }
    }
}
