/*
 * Wraps a bound PlayService so callers can control playback without holding the service
 * themselves. Binding starts in the constructor, and the service reference arrives later through
 * the connection callback. Until then, and after a disconnect, every control call does nothing and
 * every query returns false. onDestroy calls the service's own onDestroy and then releases the
 * binding.
 */
package com.lanrenor.sleepsound;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AudioServiceInterface {
    private PlayService mService = null;
    private Context mContext;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to PlayService's own binder type, which hands back the running
            // service instance.
            mService = ((PlayService.AudioServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceConnection = null;
            mService = null;
        }
    };

    public AudioServiceInterface(Context context) {
        mContext = context;
        Intent intent = new Intent(context, PlayService.class).setPackage(context.getPackageName());
        // BIND_AUTO_CREATE starts PlayService if it is not running; the connection callback
        // arrives asynchronously, not inside this call.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void updateNoti() {
        if (mService != null) {
            mService.updateNotification();
        }
    }

    public void pause() {
        if (mService != null) {
            mService.pause();
        }
    }

    public void onDestroy() {
        if (mService != null) {
            mService.onDestroy();
        }
        // The owner is gone: its binding is released too.
        mContext.unbindService(mServiceConnection);
    }

    public void togglePlay() {
        if (isPlaying()) {
            mService.pause();
        } else if (mService != null) {
            mService.play();
        }
    }

    public boolean isPlaying() {
        if (mService != null) return mService.isPlaying();

        return false;
    }

    public boolean isCloseReady() {
        if (mService != null) return mService.isCloseReady();

        return false;
    }
}
