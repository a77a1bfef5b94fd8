/*
 * Listens for network availability and, when a network comes up, closes the keep-alive socket and
 * interrupts the service thread if the socket is missing or has been idle for more than 35 s.
 */
package app.ui.listeners;

import android.net.ConnectivityManager;
import android.net.Network;

import cn.jtsq.home.JintuKeepAliveService;

/** 网络恢复时，若无连接或连接已闲置过久则断开并唤醒连接线程 */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    public final JintuKeepAliveService service;

    public NetworkChangeCallback(JintuKeepAliveService s) {
        service = s;
    }

    @Override
    public void onAvailable(Network network) {
        long now = System.currentTimeMillis();
        // Example: with the last activity 40 s ago, 40000 > 35000, so the socket is closed and the
        // thread interrupted; a socket active 10 s ago is kept.
        if (service.socket == null || now - service.lastActivityTime > 35000) {
            service.closeSocket();
            Thread t = service.thread;
            if (t != null) t.interrupt();
        }
    }
}
