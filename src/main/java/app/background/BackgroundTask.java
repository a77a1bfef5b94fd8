package app.background;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.PermissionRequest;

import app.compat.ContextChecks;
import app.delegate.SequentialExecutor;
import app.ui.listeners.FileChooserChromeClient;
import app.ui.listeners.NotificationUtils;
import app.widget.TypefaceApplier;

import cn.jtsq.home.JintuKeepAliveService;
import cn.jtsq.home.MainActivity;
import cn.jtsq.home.UnreadCheckJobService;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public final Object target;
    public final Object argument;

    public final int taskType;

    public BackgroundTask(Context ctx, String token) {
        this.taskType = 1;
        this.argument = ctx;
        this.target = token;
    }

    public BackgroundTask(Object target, int taskType, Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                Context context = (Context) this.argument;

                Handler handler;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Looper mainLooper = Looper.getMainLooper();
                    handler = AsyncHandlers.create(mainLooper);

                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new LocaleSetupTask(context, 0), nextInt + 5000);

                return;
            }
            case 1: {
                // Polls groups and conversations, stores muted keys and notifies about new messages
                Context ctx = (Context) this.argument;
                String token = (String) this.target;
                synchronized (JintuKeepAliveService.lock) {
                    try {
                        SharedPreferences sharedPreferences = ctx.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE);
                        long uid = sharedPreferences.getLong("uid", 0L);
                        long lastNotifiedId = sharedPreferences.getLong("last_notified_msg_id", 0L);
                        Set<String> mutedKeys = new HashSet<>();
                        ArrayList<String[]> toNotify = new ArrayList<>();

                        long newMaxId = lastNotifiedId;

                        JSONObject groupsJson = JintuKeepAliveService.fetchJson("https://backend.example/api/v1/groups", token);
                        if(groupsJson != null) {
                            JSONArray groups = groupsJson.optJSONArray("groups");
                            if(groups != null) {
                                for(int i = 0; i < groups.length(); i++) {
                                    JSONObject group = groups.optJSONObject(i);
                                    if(group == null) continue;
                                    long gid = group.optLong("id", 0L);
                                    boolean muted = group.optBoolean("muted", false);
                                    if(muted && gid > 0) mutedKeys.add("g:" + gid);

                                    int unread = group.optInt("unread", 0);
                                    JSONObject lastMsg = group.optJSONObject("last_message");
                                    if(lastMsg != null) {
                                        long msgId = lastMsg.optLong("id", 0L);
                                        if(msgId > newMaxId) newMaxId = msgId;

                                        if(lastNotifiedId > 0 && unread > 0 && !muted && msgId > lastNotifiedId) {
                                            toNotify.add(new String[]{
                                                    "示例应用 · " + group.optString("name", "群消息"),
                                                    lastMsg.optString("sender_name", "成员") + "：" + lastMsg.optString("preview", "新消息")
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        JSONObject convsJson = JintuKeepAliveService.fetchJson("https://backend.example/api/v1/conversations", token);
                        if(convsJson != null) {
                            JSONArray jsonArray = convsJson.optJSONArray("conversations");
                            if(jsonArray != null) {
                                for(int convIndex = 0; convIndex < jsonArray.length(); convIndex++) {
                                    JSONObject conv = jsonArray.optJSONObject(convIndex);
                                    if(conv == null) continue;
                                    long cid = conv.optLong("conv_id", 0L);
                                    boolean muted = conv.optBoolean("muted", false);
                                    if(muted && cid > 0) mutedKeys.add("d:" + cid);

                                    int unread = conv.optInt("unread", 0);
                                    JSONObject lastMsg = conv.optJSONObject("last_message");
                                    if(lastMsg != null) {
                                        long msgId = lastMsg.optLong("id", 0L);
                                        if(msgId > newMaxId) newMaxId = msgId;

                                        long senderId = lastMsg.optLong("sender_id", -1L);
                                        if(lastNotifiedId > 0 && unread > 0 && !muted && msgId > lastNotifiedId && (uid <= 0 || senderId != uid)) {
                                            JSONObject peer = conv.optJSONObject("peer");
                                            String peerName = peer != null ? peer.optString("nickname", "私聊") : "私聊";
                                            toNotify.add(new String[]{
                                                    "示例应用 · " + peerName,
                                                    lastMsg.optString("sender_name", peerName) + "：" + lastMsg.optString("preview", "新消息")
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (groupsJson != null && convsJson != null) {
                            editor.putStringSet("muted_keys", mutedKeys);
                        }
                        if(newMaxId > lastNotifiedId) {
                            editor.putLong("last_notified_msg_id", newMaxId);
                        }
                        editor.apply();

                        if(lastNotifiedId > 0 && !MainActivity.isForeground && !toNotify.isEmpty()) {
                            if(toNotify.size() <= 3) {
                                for(int j = 0; j < toNotify.size(); j++) {
                                    String[] notification = toNotify.get(j);
                                    JintuKeepAliveService.showMessageNotification(ctx, notification[0], notification[1]);
                                }
                            } else {
                                String[] firstNotification = toNotify.get(0);
                                JintuKeepAliveService.showMessageNotification(ctx, "示例应用 · 离线新消息","您有 " + toNotify.size() +  " 个会话收到新消息（" + firstNotification[1] + " 等）");
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 2: {
                // Sends a heartbeat frame over the keep-alive connection
                JintuKeepAliveService service = (JintuKeepAliveService) this.target;
                OutputStream out = (OutputStream) this.argument;
                try {
                    synchronized (out) {
                        JintuKeepAliveService.writeFrame(out, 1, "{\"type\":\"ping\"}".getBytes(StandardCharsets.UTF_8));
                    }
                    service.lastPingTime = System.currentTimeMillis();
                } catch (Exception pingError) {
                    service.onConnectionLost();
                }
                return;
            }
            case 3: {
                // Grants a WebView audio capture request once the app holds the microphone permission
                FileChooserChromeClient client = (FileChooserChromeClient) this.target;
                PermissionRequest request = (PermissionRequest) this.argument;
                String[] resources = request.getResources();
                for (int i = 0; i < resources.length; i++) {
                    if (!"android.webkit.resource.AUDIO_CAPTURE".equals(resources[i])) {
                        continue;
                    }
                    MainActivity activity = client.activity;
                    if (ContextChecks.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        request.grant(request.getResources());
                    } else {
                        activity.pendingPermissionRequest = request;
                        activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                    }
                    return;
                }
                request.deny();
                return;
            }
            case 4: {
                UnreadCheckJobService boundJob = (UnreadCheckJobService) this.target;
                JobParameters jobParams = (JobParameters) this.argument;
                try {
                    SharedPreferences sharedPreferences = boundJob.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", "");
                    if(token != null && !token.isEmpty()) {
                        Context appCtx = boundJob.getApplicationContext();
                        if (appCtx != null && !token.isEmpty()) {
                            JintuKeepAliveService.runWithWakeLock(appCtx, 8000L, new BackgroundTask(appCtx, token));
                        }
                        if (!JintuKeepAliveService.serviceRunning) {
                            try {
                                Intent fsIntent = new Intent(boundJob.getApplicationContext(), JintuKeepAliveService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationUtils.startForegroundServiceFromJob(boundJob, fsIntent);
                                } else {
                                    boundJob.startService(fsIntent);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } finally {
                    boundJob.jobFinished(jobParams, false);
                }
                return;
            }
            case 5: {
                Runnable runnable = (Runnable) this.argument;
                SequentialExecutor executor = (SequentialExecutor) this.target;
                try {
                    runnable.run();
                    return;
                } finally {
                    executor.scheduleNext();
                }
            }
            default:
                ((TypefaceApplier) this.target).applyTypeface((Typeface) this.argument);
                return;
        }
    }
}
