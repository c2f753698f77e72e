/*
 * Robolectric tests of the player path. A main-screen card starts PlayerActivity, which starts and
 * binds PlayService. Robolectric only records started services, so the tests hand the service its
 * intents with deliver. One real PlayService is built in bind and returned to every bindService
 * call, then torn down in releasePlayer. The helpers read the foreground notification's view to
 * check the text and buttons the service posts, and the tests cover toggling, the notification's
 * close, the sleep timer, leaving the screen and incoming calls.
 */
package com.lanrenor.sleepsound;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayService service;

    /** Robolectric binds no service by itself: screens that bind PlayService get this one. */
    static PlayService bindPlayService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        // After this, bindService for PlayService connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(null));
        return service;
    }

    @Before
    public void bind() {
        service = bindPlayService();
    }

    @After
    public void releasePlayer() {
        // Runs after every test, so no service built by one test keeps playing into the next.
        service.onDestroy();
    }

    /** Hands the service each intent started with the given action, as the system would; returns the last. */
    static Intent deliver(PlayService service, String action) {
        Intent last = null;
        // Drains the whole started-service queue; intents with other actions are thrown away, not
        // put back.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) {
                service.onStartCommand(intent, 0, 1);
                last = intent;
            }
        }
        // Lets the broadcasts and main-thread work that onStartCommand posted run before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return last;
    }

    static View notificationView(PlayService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applying the RemoteViews inflates a real view; clicks on its buttons fire their pending
        // intents, which appear as started services for deliver to pick up.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    private ActivityController<PlayerActivity> openPlayer(int title, int song, int background) {
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra("title", app.getString(title)).putExtra("src_song", song).putExtra("background", background);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // setup only queues ACTION_PLAY; delivering it is what starts playback.
        deliver(service, PlayService.ACTION_PLAY);
        return player;
    }

    private int playButton(PlayerActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_player_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardOpensPlayerWithItsSound() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.slice1).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Beach", intent.getStringExtra("title"));
        assertEquals(R.raw.beach1, intent.getIntExtra("src_song", 0));
        assertEquals(R.drawable.beach_bg, intent.getIntExtra("background", 0));
    }

    @Test
    public void playerStartsServiceThatPlaysAndPostsNotification() throws InterruptedException {
        PlayerActivity activity = openPlayer(R.string.brook, R.raw.brook1, R.drawable.brook_bg).get();

        assertTrue(service.isPlaying());
        SimpleExoPlayer player = ReflectionHelpers.getField(service, "player");
        // Waits at most 100 rounds of 10 ms, in real time and in looper time, for ExoPlayer to be
        // prepared.
        for (int i = 0; i < 100 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals("Brook", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
        assertEquals("Brook", ((TextView) notificationView(service).findViewById(R.id.nt_text)).getText().toString());
        assertEquals(R.drawable.pause_bt, playButton(activity));
    }

    @Test
    public void toggleButtonPausesAndPlays() {
        PlayerActivity activity = openPlayer(R.string.dawn, R.raw.dawn1, R.drawable.dawn_bg).get();

        activity.findViewById(R.id.iv_player_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_bt, playButton(activity));

        activity.findViewById(R.id.iv_player_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.pause_bt, playButton(activity));

        // Once the connection drops, a tap does nothing instead of crashing.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, PlayService.class));
        activity.findViewById(R.id.iv_player_play).performClick();
        assertTrue(service.isPlaying());
    }

    @Test
    public void notificationButtonsToggleAndClose() {
        PlayerActivity activity = openPlayer(R.string.fire, R.raw.fire, R.drawable.fire_bg).get();

        // The click queues the toggle intent, and deliver runs it.
        notificationView(service).findViewById(R.id.nt_play).performClick();
        deliver(service, PlayService.ACTION_TOGGLE);
        assertFalse(service.isPlaying());

        notificationView(service).findViewById(R.id.nt_close).performClick();
        deliver(service, PlayService.ACTION_CLOSE);
        // Close sets closeReady, leaves the foreground, and its broadcast makes the screen's
        // receiver finish the activity.
        assertTrue(service.isCloseReady());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeStopsForegroundBelowOreoToo() {
        // ExoPlayer keeps the real level; only the service's own branch sees API 25.
        int sdk = Util.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // Only the service's start runs at API 25; the finally block restores the level before
            // anything else reads it.
            openPlayer(R.string.rainforest, R.raw.rainforest1, R.drawable.rainforest_bg);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        notificationView(service).findViewById(R.id.nt_close).performClick();
        deliver(service, PlayService.ACTION_CLOSE);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void sleepTimerReachesNotificationAndPausesAtZero() {
        PlayerActivity activity = openPlayer(R.string.deep, R.raw.deep1, R.drawable.deep_bg).get();
        ((NumberPicker) activity.findViewById(R.id.npicker_player)).setValue(2);
        activity.findViewById(R.id.btn_player_timer).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String shown = ((TextView) activity.findViewById(R.id.tv_player_timer)).getText().toString();
        assertEquals(" 1 55", shown);
        // The last ACTION_UPDATE_TIME carries the same text the screen shows, and the notification
        // shows it too.
        assertEquals(shown, deliver(service, PlayService.ACTION_UPDATE_TIME).getStringExtra("player_time"));
        assertEquals(shown, ((TextView) notificationView(service).findViewById(R.id.nt_time)).getText().toString());

        // Two more minutes pass the end of the countdown, so onFinish pauses the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(service.isPlaying());
    }

    @Test
    public void leavingReleasesSoNextCardPlaysItsOwnSoundAndCallsPause() {
        ActivityController<PlayerActivity> first = openPlayer(R.string.beach, R.raw.beach1, R.drawable.beach_bg);
        // Back makes the activity finish, so destroying it releases the player and the next card's
        // ACTION_PLAY loads its own sound.
        first.get().onBackPressed();
        first.destroy();
        assertFalse(service.isPlaying());

        openPlayer(R.string.train, R.raw.train1, R.drawable.train_bg);
        assertTrue(service.isPlaying());
        assertEquals("Train", ((TextView) notificationView(service).findViewById(R.id.nt_text)).getText().toString());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback. After a manual play, going off-hook pauses it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
        service.play();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(service.isPlaying());
    }
}
