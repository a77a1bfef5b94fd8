/*
 * Runs socket and font-loading work off the main thread, chosen by taskType. Type 0 loops every 45
 * s and queues a heartbeat under a wake lock for as long as the service is active and still holds
 * the same socket. Type 1 writes one heartbeat frame, updating the service's last-activity time or
 * closing the socket on failure. Any other type hands a thread pool to an EmojiCompat font loader
 * and, if setup fails, reports the error and shuts the pool down.
 */
package app.ui.listeners;

import cn.jtsq.home.JintuKeepAliveService;

import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.SSLSocket;

public final class SocketWorkerTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object stream;
    public final Object data;

    public SocketWorkerTask(Object target, Object data, Object stream, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.data = data;
        this.stream = stream;
    }

    /** 心跳单次发送（taskType=1） */
    public SocketWorkerTask(JintuKeepAliveService service, OutputStream out, byte[] payload) {
        this.taskType = 1;
        this.target = service;
        this.stream = out;
        this.data = payload;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                // ===== TASK 0: 心跳发送循环 =====
                JintuKeepAliveService self = (JintuKeepAliveService) target;
                SSLSocket expectedSocket = (SSLSocket) data;
                OutputStream out = (OutputStream) stream;
                // Binding the loop to one socket instance stops an old loop after a reconnect
                // installs a new socket.
                while (self.active && self.socket == expectedSocket && !expectedSocket.isClosed()) {
                    // Interrupts are swallowed; state is checked again right after the wait
                    // because the socket may have changed during it.
                    try { Thread.sleep(45_000); } catch (InterruptedException e) {}
                    if (!self.active || self.socket != expectedSocket) break;
                    if (expectedSocket.isClosed()) break;
                    JintuKeepAliveService.runWithWakeLock(self.getApplicationContext(), 3_000,
                            new app.background.BackgroundTask(self, 2, out));
                }
                break;
            }
            case 1: {
                // ===== TASK 1: 心跳单次发送 =====
                JintuKeepAliveService self = (JintuKeepAliveService) target;
                OutputStream out = (OutputStream) stream;
                byte[] payload = (byte[]) data;
                try {
                    // Locking on the stream keeps frames written from different threads from
                    // interleaving.
                    synchronized (out) { JintuKeepAliveService.writeFrame(out, 0x0A, payload); }
                    // NetworkChangeCallback compares this timestamp against a 35 s idle limit.
                    self.lastActivityTime = System.currentTimeMillis();
                } catch (Exception e) { self.closeSocket(); }
                break;
            }
            default: {
                // ===== 在线程池中加载 EmojiCompat 字体 =====
                C.i_2 self2 = (C.i_2) target;
                D.g_2 repo = (D.g_2) data;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) stream;
                try {
                    // A null provider is turned into an exception so that it takes the same
                    // reporting path as any other failure.
                    androidx.emoji2.text.r_2 provider = D.g_2.m(self2.b);
                    if (provider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    // 为加载器指定执行线程池
                    androidx.emoji2.text.q_2 loader = provider.a;
                    synchronized (loader.d) {
                        // The executor is set under loader.d, the same lock the font-loading job
                        // in BackgroundTask holds.
                        loader.f = executor;
                    }
                    provider.a.p(new androidx.emoji2.text.l_2(repo, executor));
                } catch (Throwable t) {
                    // 失败时通知回调并关闭线程池
                    repo.I(t);
                    // Shutting the pool down lets its threads end once no loading will be done.
                    executor.shutdown();
                }
                break;
            }
        }
    }
}
