/*
 * Plays one built-in sound. It starts PlayService with an ACTION_PLAY intent that carries the
 * sound resource and title, then controls the service through an AudioServiceInterface created
 * after that start. The service's play-state broadcasts come back through the registered receiver,
 * which refreshes the play/pause icon or closes the screen. The sleep timer ticks once a second,
 * shows the time left and forwards the same text to the service with ACTION_UPDATE_TIME, then
 * pauses playback when it runs out. The receiver is registered in onCreate and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.lanrenor.sleepsound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Player screen for a built-in sound. It starts PlayService with the card's sound, drives it
 * through AudioServiceInterface and runs the sleep timer.
 */
public class PlayerActivity extends AppCompatActivity {

    TextView tv_player_title, tv_player_timer;
    ImageView iv_player_bg, iv_player_play, iv_player_close;
    NumberPicker npicker_player;
    Button btn_player_timer;

    private AudioServiceInterface mInterface;
    CountDownTimer countDownTimer = null;

    /**
     * A receiver registered this way runs onReceive on the main thread, so it cannot run before
     * onCreate has assigned mInterface, even though it is registered first.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification's close button pauses with closeReady set: the screen closes too.
            if (mInterface.isCloseReady()) {
                finish();
            }
            updatePlayButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        tv_player_title = findViewById(R.id.tv_player_title);
        tv_player_timer = findViewById(R.id.tv_player_timer);
        iv_player_bg = findViewById(R.id.iv_player_bg);
        iv_player_play = findViewById(R.id.iv_player_play);
        iv_player_close = findViewById(R.id.iv_player_close);
        npicker_player = findViewById(R.id.npicker_player);
        btn_player_timer = findViewById(R.id.btn_player_timer);

        // The picker holds whole minutes from 1 to 60 and starts at 30, which the timer button
        // turns into 30 × 60000 = 1,800,000 ms.
        npicker_player.setMinValue(1);
        npicker_player.setMaxValue(60);
        npicker_player.setValue(30);

        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastActions.PLAY_STATE_CHANGED));

        // Opened from the notification there are no extras, and the sound that plays is kept.
        Intent intent = getIntent();
        if (intent.hasExtra("src_song")) {
            tv_player_title.setText(intent.getStringExtra("title"));
            // With no "background" extra the id falls back to 0.
            iv_player_bg.setImageResource(intent.getIntExtra("background", 0));

            Intent service = new Intent(this, PlayService.class);
            service.setAction(PlayService.ACTION_PLAY);
            // The service reads the sound id under "play", not under the activity's own "src_song"
            // key.
            service.putExtra("play", intent.getIntExtra("src_song", 0));
            service.putExtra("title", intent.getStringExtra("title"));
            startService(service);
        }
        mInterface = new AudioServiceInterface(this);

        iv_player_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterface.togglePlay();
            }
        });

        btn_player_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimer(npicker_player.getValue() * 60000L);
            }
        });

        iv_player_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Cancelling the old timer first makes a second tap restart the countdown. Without it, two
     * timers would both send updates and both pause at zero.
     */
    private void startTimer(long millis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millis) {
                // Formatted as BreathePlayActivity's countdown: " 2 05", or "05" under a minute.
                int seconds = (int) (millis / 1000) % 60;
                // Whole seconds are taken first. For 90,000 ms left that is 90 s, so minutes 1 and
                // seconds 30 give " 1 30". For 45,000 ms the minutes are 0, so only "45" is shown.
                int minutes = (int) ((millis / 1000) % 3600) / 60;
                String timeLeftFormatted = minutes > 0
                        ? String.format(Locale.getDefault(), "%2d %02d", minutes, seconds)
                        : String.format(Locale.getDefault(), "%02d", seconds);
                tv_player_timer.setText(timeLeftFormatted);

                // Each tick sends the text to the already running service, which puts it into the
                // notification.
                Intent time = new Intent(PlayerActivity.this, PlayService.class);
                time.setAction(PlayService.ACTION_UPDATE_TIME);
                time.putExtra("player_time", timeLeftFormatted);
                startService(time);
            }

            @Override
            public void onFinish() {
                // The timer only pauses, so the screen and the sound stay ready to resume.
                tv_player_timer.setText("");
                mInterface.pause();
            }
        }.start();
    }

    private void updatePlayButton() {
        // The icon follows the service's state, not the last tap, so it stays right after changes
        // made from the notification.
        iv_player_play.setImageResource(mInterface.isPlaying() ? R.drawable.pause_bt : R.drawable.play_bt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the notification's button in step when the screen comes back to the front.
        mInterface.updateNoti();
        updatePlayButton();
    }

    @Override
    protected void onDestroy() {
        // A CountDownTimer keeps running after its activity is gone. Cancelling it stops ticks
        // that would touch dead views and a pause that would come later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unregisterReceiver(mBroadcastReceiver);
        // Leaving the screen releases the player, so that the next card's ACTION_PLAY plays its
        // own sound.
        if (isFinishing()) {
            // isFinishing is false when the activity is recreated for a configuration change, so a
            // rotation keeps the player.
            mInterface.onDestroy();
        }
        super.onDestroy();
    }
}
