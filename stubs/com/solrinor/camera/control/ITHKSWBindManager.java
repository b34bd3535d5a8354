/*
 * Stand-in for the camera SDK's sound-wave provisioning. Playing the sound wave takes its
 * duration (reported to the caller's handler as message 108, arg1 = ms); when it ends, the
 * stand-in cameras waiting for it (standin.camera.CameraCloud) join the Wi-Fi and bind to the
 * logged-in account. No sound is played. startSWCheckBindStartStatus blocks its (worker) thread,
 * polling the camera cloud, until a bind is reported, the check is stopped or the thread is
 * interrupted; the result reaches the listener on the main thread.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import standin.camera.CameraCloud;

public class ITHKSWBindManager {

    private static final long POLL = 500;

    private ITHKStatusListener listener;
    private Timer sound;
    private volatile boolean checking;

    public ITHKSWBindManager(Context context) {
    }

    public void setCheckVoiceBindStatusListener(ITHKStatusListener listener) {
        this.listener = listener;
    }

    public synchronized void playSoundWaveWithSSID(String ssid, String password, int outputType, Handler handler) {
        int duration = 1000 + 100 * ((ssid == null ? 0 : ssid.length()) + (password == null ? 0 : password.length()));
        handler.sendMessage(handler.obtainMessage(108, duration, 0));
        stopSoundWaveWithSSID();
        sound = new Timer(true);
        sound.schedule(new TimerTask() {
            @Override
            public void run() {
                CameraCloud.soundWaveHeard();
            }
        }, duration);
    }

    public synchronized void stopSoundWaveWithSSID() {
        if (sound != null) {
            sound.cancel();
            sound = null;
        }
    }

    public void startSWCheckBindStartStatus() {
        checking = true;
        try {
            while (checking) {
                final Integer result = CameraCloud.takeBindResult();
                if (result != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.ithkStatus(result);
                            }
                        }
                    });
                    return;
                }
                Thread.sleep(POLL);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stopSWCheckBindStartStatus() {
        checking = false;
    }
}
