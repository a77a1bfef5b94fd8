package app.ui.listeners;

import androidx.activity.result.b_2;

import cn.jtsq.home.MainActivity;

public final class MicPermissionResultHandler implements b_2 {
    @Override
    public void a(Object obj) {
        Boolean granted = (Boolean) obj;
        boolean flag = MainActivity.isForeground;
    }
}
