/*
 * Handles work for the keep-alive service on a background thread. Type 0 hands the token in
 * payload to app.background.BackgroundTask, a separate class from the BackgroundTask in this
 * package. Any other type parses payload as a JSON push: it records the highest message ID seen,
 * then suppresses the notification when the app is in the foreground, the sender is the current
 * user, or the conversation is muted without an @-all mention. Otherwise it builds a title and
 * body and shows a notification.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jtsq.home.JintuKeepAliveService;
import cn.jtsq.home.MainActivity;

import java.util.Set;

import org.json.JSONObject;

/**
 * taskType 0 polls unread messages with the token held in payload, through
 * app.background.BackgroundTask under a wake lock. Any other value parses the
 * payload and notifies directly.
 */
public final class PushMessageTask implements Runnable {
    public final int taskType;
    public final JintuKeepAliveService service;
    public final String payload;

    public PushMessageTask(JintuKeepAliveService service, String payload, int taskType) {
        this.taskType = taskType;
        this.service = service;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                // ===== TASK 0：在唤醒锁下用令牌拉取未读消息 =====
                Context cxt = service.getApplicationContext();
                // No application context means no work.
                if (cxt == null) return;
                // With a null or empty token there is nothing to poll.
                if (payload == null || payload.isEmpty()) return;
                // The poll runs inside runWithWakeLock with 8000 as its limit, the same kind of
                // argument the heartbeat passes as 3_000.
                JintuKeepAliveService.runWithWakeLock(cxt, 8000, new app.background.BackgroundTask(cxt, payload));
                break;
            }
            default: {
                // ===== 解析推送消息并显示通知 =====
                Context cxt2 = service;
                String msg = payload;
            {
                try {
                    // Malformed JSON or any other exception drops the push silently.
                    JSONObject root = new JSONObject(msg);
                    String type = root.optString("type", "");

                    if ("message".equals(type) || "dm".equals(type)) {
                        JSONObject data = root.optJSONObject("data");
                        if (data != null) {
                            SharedPreferences prefs = cxt2.getSharedPreferences("jintu_prefs", Context.MODE_PRIVATE);

                            // 更新最后通知消息ID
                            long msgId = data.optLong("id", 0);
                            // The stored ID only grows. Example: stored 120, incoming 118 leaves
                            // 120; incoming 125 stores 125. It is recorded even when the app is in
                            // the foreground.
                            if (msgId > 0) {
                                long prevId = prefs.getLong("last_notified_msg_id", 0);
                                if (msgId > prevId)
                                    prefs.edit().putLong("last_notified_msg_id", msgId).apply();
                            }

                            // 若 App 在前台，跳过通知
                            if (MainActivity.isForeground) break;

                            // A missing uid reads as 0 and a missing sender_id as -1, so either
                            // case still notifies.
                            long myUid = prefs.getLong("uid", 0);
                            long senderId = data.optLong("sender_id", -1);

                            // Only a known uid equal to the sender suppresses the notification.
                            // Example: uid 42 and sender 42 shows nothing.
                            if (myUid <= 0 || senderId != myUid) {
                                String mutedKey;
                                if ("dm".equals(type)) {
                                    // Keys look like d:15 for a conversation or g:7 for a group,
                                    // with 0 used when the ID is missing.
                                    mutedKey = "d:" + data.optLong("conv_id", 0);
                                } else {
                                    mutedKey = "g:" + data.optLong("group_id", 0);
                                }
                                Set<String> mutedSet = prefs.getStringSet("muted_keys", null);
                                String content = data.optString("content", "");
                                // The ASCII form is compared in lower case, so any capitalisation
                                // of it matches.
                                boolean hasAtAll = content.contains("@所有人") || content.toLowerCase().contains("@all");

                                // 已免打扰的会话仅在群消息 @所有人 时提醒
                                if (mutedSet != null && mutedSet.contains(mutedKey)) {
                                    // A muted private chat is always silent; a muted group
                                    // notifies only when the content has an @-all mention.
                                    if (!"message".equals(type) || !hasAtAll) {
                                        break;
                                    }
                                }

                                String senderName = data.optString("sender_name", "示例应用");
                                int msgType = data.optInt("msg_type", 0);
                                String displayContent;
                                // Message types 1 and 2 show fixed placeholder text; other types
                                // show the content, or fixed text when the content is empty.
                                if (msgType == 1) {
                                    displayContent = "[\u56fe\u7247]";
                                } else if (msgType == 2) {
                                    displayContent = "[\u8bed\u97f3]";
                                } else {
                                    displayContent = content.isEmpty() ? "\u65b0\u6d88\u606f" : content;
                                }
                                String body = senderName + "\uFF1A" + displayContent;

                                // Private chats get a fixed title; group messages use the group
                                // name when present, else a fixed fallback.
                                String title = "dm".equals(type) ? "示例应用 \u00B7 \u79c1\u804A" : "示例应用";
                                if ("message".equals(type)) {
                                    String groupName = data.optString("group_name", "");
                                    if (!groupName.isEmpty()) {
                                        title = "示例应用 \u00B7 " + groupName;
                                    } else {
                                        title = "示例应用 \u00B7 \u7fa4\u6d88\u606f";
                                    }
                                }

                                JintuKeepAliveService.showMessageNotification(cxt2, title, body);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
                break;
            }
        }
    }
}
