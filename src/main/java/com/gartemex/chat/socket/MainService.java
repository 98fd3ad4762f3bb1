package com.gartemex.chat.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity; registers the socket listeners and connects through ConnectionManager.
 */
public class MainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionManager.startAsync(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
