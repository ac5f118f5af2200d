/*
 * Bound service that alerts the user to an incoming call for as long as a client stays bound.
 * onCreate checks the ringer mode and then starts the default ringtone, starts a repeating
 * vibration, or stays quiet. onUnbind stops the ringtone, cancels the vibration and clears every
 * pending handler callback. ringLoop keeps the ringtone sounding by reposting itself to the
 * handler every 3 seconds until onUnbind removes it.
 */
package com.norvador.whatsmock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class CallReceiveService extends Service {
    private LocalBinder binder;
    private Vibrator vibrator;
    private Ringtone ringtone;
    private Handler handler;

    public CallReceiveService() {
        binder = new LocalBinder();
        // The no-argument Handler binds to the looper of the thread that constructs the service,
        // which the framework does on the main thread, so ringLoop runs there.
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    startRingtone();
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    startVibration();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the ringer mode throws, the service still alerts, falling back to
            // vibration instead of sound.
            startVibration();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            if(ringtone != null && ringtone.isPlaying()){
                ringtone.stop();
            }

            if (vibrator != null) {
                vibrator.cancel();
            }

            if (handler != null) {
                // Passing null removes every callback and message, which stops ringLoop from
                // reposting itself; without this the ringtone would restart after unbinding.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return super.onUnbind(intent);
    }

    private void startRingtone() {
        try {
            Uri ringerUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringerUri);
            ringtone.play();
            // The first check is scheduled 3 seconds after play starts, and ringLoop calls play
            // again only when the ringtone has stopped, so a long ringtone is not cut short.
            handler.postDelayed(ringLoop, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restarts the ringtone every 3 seconds once it has finished playing.
    private Runnable ringLoop = new Runnable() {
        @Override
        public void run() {
            if(ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
            handler.postDelayed(this, 3000);
        }
    };

    private void startVibration() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // The pattern is off for 0 ms, on for 1000 ms, then off for 1000 ms; repeat index
                // 0 loops it from the start until onUnbind calls vibrator.cancel().
                long pattern[] = {0, 1000, 1000};
                // VibrationEffect exists only from API 26 (O), so older devices use the long-array
                // overload with the same pattern and repeat index.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
                    vibrator.vibrate(vibrationEffect);
                } else {
                    vibrator.vibrate(pattern, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a client bound in the same process get the service instance directly.
     */
    public class LocalBinder extends Binder {
        public CallReceiveService getService() {
            return CallReceiveService.this;
        }
    }
}
