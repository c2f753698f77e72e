/*
 * Runs looping audio in a foreground service with a custom notification. Clients start it with
 * intent actions (raw track, stream URL, toggle, close, time update), or bind to it to call play
 * and pause directly. Every play or pause is broadcast as PLAY_STATE_CHANGED and pushed to the
 * notification through startForeground. isExoPlaying, closeReady and isForeground are shared by
 * these paths. A call-state listener pauses playback when a call rings or is answered, and
 * onDestroy releases the player and stops listening.
 */
package com.lanrenor.sleepsound;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

public class PlayService extends Service {

    /**
     * This channel id is used by the builder and, on Android 8 and later, by the channel created
     * in setUpNotification.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10003";
    public static final String ACTION_PLAY = "action_play" ;
    public static final String ACTION_TOGGLE = "action_toggle" ;
    public static final String ACTION_CLOSE = "action_close" ;
    public static final String STREAMING = "STREAMING" ;
    public static final String ACTION_UPDATE_TIME = "com_TEST";
    /** Every startForeground call passes this ID, so each targets the same notification. */
    private static final int NOTIF_ID = 1234;
    private NotificationManager mNotificationManager;
    private NotificationChannel mNotificationChannel;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews mRemoteViews;
    private SimpleExoPlayer player;
    TelephonyManager telephonyManager;

    boolean isExoPlaying = false;
    boolean streaming = false;
    /**
     * closeReady is set only by ACTION_CLOSE and cleared whenever playback starts, so clients can
     * tell a close from an ordinary pause.
     */
    boolean closeReady = false;

    public boolean isForeground;

    public void play() {

        // Foreground is marked before the refresh, so updateNotification posts the notification
        // again even after a close removed it.
        isForeground = true;
        isExoPlaying = true;
        closeReady = false;
        // AudioServiceInterface.onDestroy() runs onDestroy, which drops the call listener while
        // this service lives on: it is registered again whenever playback starts.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // setPlayWhenReady only requests playback. The player starts once the prepared source has
        // buffered.
        player.setPlayWhenReady(true);
        sendBroadcast(new Intent(BroadcastActions.PLAY_STATE_CHANGED));
        updateNotification();
    }

    public void pause() {

        isExoPlaying = false;
        player.setPlayWhenReady(false);
        sendBroadcast(new Intent(BroadcastActions.PLAY_STATE_CHANGED));
        updateNotification();
    }

    public boolean isPlaying(){

        return isExoPlaying;
    }

    public boolean isCloseReady(){

        return closeReady;
    }

    private final IBinder mBinder = new AudioServiceBinder();

    /**
     * Bound clients call getService to get this instance, then call play, pause or isPlaying on it
     * directly.
     */
    public class AudioServiceBinder extends Binder {

        PlayService getService() {

            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener(){

        @Override
        public void onCallStateChanged(int state, String incomingPhoneNumber) {

            super.onCallStateChanged(state, incomingPhoneNumber);

            // Ringing and answered calls both pause. IDLE does nothing, so sound does not resume
            // after the call ends.
            switch(state){

                case TelephonyManager.CALL_STATE_RINGING:

                    if(isPlaying()){

                        pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    if(isPlaying()){

                        pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every branch compares this action case-insensitively, so the intent must carry an
        // action. START_NOT_STICKY below keeps the system from restarting the service after
        // killing it.
        String action = intent.getAction();

        // A raw track starts only when no player exists yet, so a second ACTION_PLAY while a
        // player is alive is ignored. STREAMING, by contrast, replaces the player.
        if (action.equalsIgnoreCase(ACTION_PLAY)  && player == null) {

            // The raw resource id falls back to 0 when the extra is missing.
            int playResId = intent.getIntExtra("play", 0);
            String title = intent.getStringExtra("title");
            streaming = false;
            closeReady = false;

            setUpNotification();
            // The title is written into the fresh RemoteViews built by setUpNotification, and the
            // call below posts the notification again so the title shows.
            mRemoteViews.setTextViewText(R.id.nt_text,title);

            if (isForeground) {

                startForeground(NOTIF_ID, mBuilder.build());
            }

            player = new SimpleExoPlayer.Builder(this).build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"));

            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(RawResourceDataSource.buildRawResourceUri(playResId));

            // Looping repeats the track without end, e.g. a 60 second clip restarts from its
            // beginning every minute until paused.
            LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);

            player.prepare(loopingSource);
            play();
        }

        else if (action.equalsIgnoreCase(STREAMING)) {

            String url = intent.getStringExtra("play");
            String title = intent.getStringExtra("title");
            streaming = true;
            closeReady = false;

            setUpNotification();
            mRemoteViews.setTextViewText(R.id.nt_text,title);

            if (isForeground) {

                startForeground(NOTIF_ID, mBuilder.build());
            }

            // The stream that played before is released, so only the new one sounds.
            if (player != null) player.release();
            player = new SimpleExoPlayer.Builder(this).build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"));

            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(url));

            LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);

            player.prepare(loopingSource);
            play();
        }

        else if (action.equalsIgnoreCase(ACTION_TOGGLE)) {

            // The notification's play button sends this action, and play or pause then swap the
            // button icon through updateNotification.
            if (isPlaying()){

                pause();
            }

            else {

                play();
            }
        }

        else if (action.equalsIgnoreCase(ACTION_CLOSE)) {

            // closeReady is raised before pause, so the PLAY_STATE_CHANGED broadcast from pause
            // already sees the close. The player is kept and only paused, and the notification
            // leaves the foreground.
            closeReady = true;
            pause();
            removeNotification();
        }

        else if (action.equalsIgnoreCase(ACTION_UPDATE_TIME)) {

            String time = intent.getStringExtra("player_time");

            // This needs setUpNotification to have run, because mRemoteViews is null before the
            // first play or stream action.
            mRemoteViews.setTextViewText(R.id.nt_time, time);

            if (isForeground) {

                startForeground(NOTIF_ID, mBuilder.build());
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The player and notification are torn down only if a player was created.
        if ( player != null ) {

            player.setPlayWhenReady(false);
            player.release();
            player = null;
            isExoPlaying = false;
            removeNotification();
        }

        if ( telephonyManager != null ) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void setUpNotification() {

        Intent intent = null;
        PendingIntent pendingIntent = null;

        // The notification's tap target follows the last source: StreamActivity for a URL,
        // PlayerActivity for a raw track. FLAG_CANCEL_CURRENT replaces any earlier activity
        // PendingIntent with request code 0.
        if (streaming) {

            intent = new Intent(getApplicationContext(), StreamActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        }

        else {

            intent = new Intent(getApplicationContext(), PlayerActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_player);

        // Service intents must name their package, or the buttons never reach this service.
        Intent play_Intent = new Intent(ACTION_TOGGLE).setPackage(getPackageName());
        Intent close_Intent = new Intent(ACTION_CLOSE).setPackage(getPackageName());

        // Both PendingIntents share request code 0 but stay distinct because their intents have
        // different actions.
        PendingIntent play_PendingIntent = PendingIntent.getService(this, 0, play_Intent, 0);
        PendingIntent close_PendingIntent = PendingIntent.getService(this, 0, close_Intent, 0);

        mRemoteViews.setOnClickPendingIntent(R.id.nt_play, play_PendingIntent);
        mRemoteViews.setOnClickPendingIntent(R.id.nt_close, close_PendingIntent);

        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("상태바 드래그시 보이는 타이틀")
                .setContentText("상태바 드래그시 보이는 서브타이틀")
                .setSmallIcon(R.drawable.small_icon)
                .setCustomContentView(mRemoteViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        // Channels exist only from Android 8. Creating one again with the same id keeps its first
        // importance, so IMPORTANCE_LOW governs there, while PRIORITY_HIGH above applies on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "기본 채널", NotificationManager.IMPORTANCE_LOW);

            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }

        // The service is promoted here each time a track or stream is set up, whatever
        // isForeground was before.
        startForeground(NOTIF_ID, mBuilder.build());

        isForeground = true;
    }

    public void updateNotification() {

        // The button shows the pause icon while playing and the play icon while paused.
        if (isPlaying()){
            mRemoteViews.setImageViewResource(R.id.nt_play, R.drawable.pause_bt);
        }

        else {
            mRemoteViews.setImageViewResource(R.id.nt_play, R.drawable.play_bt);
        }

        // RemoteViews changes reach the screen only when the notification is posted again, and
        // this happens only while the service is in the foreground.
        if (isForeground) startForeground(NOTIF_ID, mBuilder.build());
    }

    public void removeNotification() {

        // Passing true also removes the notification from the status bar.
        stopForeground(true);

        isForeground = false;
    }
}
