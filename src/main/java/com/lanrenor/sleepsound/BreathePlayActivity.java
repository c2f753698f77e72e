/*
 * Runs one guided breathing session made of a Lottie animation, timed sound cues and a countdown.
 * reStart plays the animation's intro up to frame 70. When the intro ends, the listener starts the
 * cue timer for the chosen exercise, switches to an endless loop from frame 75 and starts the
 * countdown. allStop cancels cues, animation and countdown together; it runs on a pause tap, at
 * countdown end, on back press and in onStop. Sound clips live in a SoundPool that is loaded on
 * create and released on destroy, and an interstitial ad may be shown on exit.
 */
package com.lanrenor.sleepsound;

import android.animation.Animator;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BreathePlayActivity extends AppCompatActivity {

    TextView tv_breathe_timer, tv_breathe_title;
    ImageView iv_breathe_before, iv_breathe_play, iv_breathe_bg;
    private LottieAnimationView animationView;

    /**
     * getTime keeps the length passed in the intent, and breatheTime is the copy the countdown
     * uses, both in milliseconds.
     */
    long getTime, breatheTime;
    String timeLeftFormatted, jsonName;
    int breatheSound;

    SoundPool soundPool;
    int sound1;
    int sound2;
    int sound3;
    /**
     * These are static, so they are shared by every instance of this activity. cancelTimer in a
     * new instance also stops a previous instance's cues.
     */
    static Timer timer;
    static TimerTask tt1, tt2, tt3;

    private InterstitialAd mInterstitialAd;
    private AppStorage storage;
    private boolean adShow = false;

    /**
     * This is created in onCreate after reStart, yet the intro's end listener reads it; that
     * listener runs on a later frame, after onCreate has assigned it.
     */
    CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathe_play);

        tv_breathe_timer = findViewById(R.id.tv_breathe_timer);
        tv_breathe_title = findViewById(R.id.tv_breathe_title);
        iv_breathe_before = findViewById(R.id.iv_breathe_before);
        iv_breathe_play = findViewById(R.id.iv_breathe_play);
        iv_breathe_bg = findViewById(R.id.iv_breathe_bg);
        animationView = findViewById(R.id.animationView);

        Intent intent = getIntent();
        jsonName = intent.getStringExtra("jsonName");
        breatheSound = intent.getIntExtra("soundName", 19000);

        getTime = intent.getLongExtra("breatheTime", 2131623977);
        breatheTime = getTime;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setSoundPool();
        reStart();

        // breatheSound is a string resource id, so this sets the title from resources.
        tv_breathe_title.setText(breatheSound);

        randomBg();

        iv_breathe_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animationView.isAnimating()) {
                    allStop();
                    iv_breathe_play.setImageResource(R.drawable.breathe_play);
                } else {
                    reStart();
                    iv_breathe_play.setImageResource(R.drawable.breathe_stop);
                }
            }
        });

        // Ticks each second. For 125000 ms left, seconds = 125 % 60 = 5 and minutes = (125 % 3600)
        // / 60 = 2, shown as " 2 05". Under a minute, only the seconds show, as "05".
        countDownTimer = new CountDownTimer(breatheTime, 1000) {
            @Override
            public void onTick(long millis) {
                int seconds = (int) (millis / 1000) % 60 ;
                int minutes = (int) ((millis / 1000) % 3600) / 60;

                if (minutes > 0) {
                    timeLeftFormatted = String.format(Locale.getDefault(), "%2d %02d",
                            minutes, seconds);
                    tv_breathe_timer.setText(timeLeftFormatted);

                } else {
                    timeLeftFormatted = String.format(Locale.getDefault(), "%02d",
                            seconds);
                    tv_breathe_timer.setText(timeLeftFormatted);
                }
            }

            @Override
            public void onFinish() {
                allStop();
                iv_breathe_play.setImageResource(R.drawable.breathe_play);
            }
        };

        iv_breathe_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        storage = new AppStorage(this);
        if (!storage.purchasedRemoveAds()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adShow = true; // 20초 후부터 종료 시 광고 표시
                }
            }, 20000);

            loadAd();
        }
    }

    public void reStart(){ // 다시 시작하기
        randomBg();
        tv_breathe_timer.setText("");

        animationView.setAnimation(jsonName);
        // The intro stops at frame 70; the loop in repeatPlay begins at frame 75.
        animationView.setMaxFrame(70);
        animationView.playAnimation();
        // One end listener at a time: a restart replaces the one an earlier start added.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Any cue timer from an earlier start is cancelled first so cue patterns do not
                // stack.
                cancelTimer();

                // The cue pattern follows the chosen exercise; an id that matches none of the
                // three starts no cues.
                if(breatheSound == R.string.breathe_title_first) {
                    firstTimer();
                } else if(breatheSound == R.string.breathe_title_second) {
                    secondTimer();
                } else if(breatheSound == R.string.breathe_title_third) {
                    thirdTimer();
                }

                animationView.cancelAnimation();
                repeatPlay();
                // The countdown starts only now, so the intro does not count toward the session
                // length.
                countDownTimer.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public void allStop(){ // 타이머, 애니메이션 멈추기
        cancelTimer();

        if (animationView.isAnimating()) {
            // Setting the repeat count to 0 first undoes the INFINITE loop set by repeatPlay
            // before the cancel.
            animationView.setRepeatCount(0);
            animationView.cancelAnimation();
        }

        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void repeatPlay(){ // 반복 재생 하기
        animationView.setAnimation(jsonName);
        animationView.setMinFrame(75);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();
    }

    public void randomBg(){
        Random rand = new Random();
        // nextInt(5) gives 0 to 4, so num is 1 to 5 and every case picks one of five backgrounds.
        int num = rand.nextInt(5)+1;

        switch(num){
            case 1:
                iv_breathe_bg.setImageResource(R.drawable.breathe_bg1);
                break;
            case 2:
                iv_breathe_bg.setImageResource(R.drawable.breathe_bg2);
                break;
            case 3:
                iv_breathe_bg.setImageResource(R.drawable.breathe_bg3);
                break;
            case 4:
                iv_breathe_bg.setImageResource(R.drawable.breathe_bg4);
                break;
            case 5:
                iv_breathe_bg.setImageResource(R.drawable.breathe_bg5);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        releaseSoundPool();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When ad removal is recorded, the check ends before mInterstitialAd, which loadAd creates
        // only when removal was not recorded at startup. The ad also has to have finished loading.
        if (!storage.purchasedRemoveAds() && mInterstitialAd.isLoaded() && adShow) {
            mInterstitialAd.show();
        }

        // Cleared before finishing so the ad condition no longer holds for this screen.
        adShow = false;
        allStop();
        finish();
        super.onBackPressed();
    }

    private void setSoundPool(){
        if(soundPool == null) {
            // SoundPool.Builder needs API 21 (Lollipop); older devices use the older constructor
            // with up to 3 streams.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(8)
                        .build();

            } else {
                soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            }
        }

        // The ids returned here are what the cue tasks pass to play.
        sound1 = soundPool.load(this, R.raw.breathe1, 3);
        sound2 = soundPool.load(this, R.raw.breathe2, 2);
        sound3 = soundPool.load(this, R.raw.breathe3, 1);
    }

    private void releaseSoundPool(){
        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }
    }

    private TimerTask timerTaskMaker(final int soundName){
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread: volume 0.5 on both channels, priority 0, no
                // looping, normal rate 1.
                soundPool.play(soundName, .5f, .5f, 0, 0, 1f);
            }
        };
    }

    private void firstTimer(){
        timer = new Timer();

        tt1 = timerTaskMaker(sound1);
        tt2 = timerTaskMaker(sound2);
        tt3 = timerTaskMaker(sound3);

        // One 19000 ms cycle: sound1 at 0, sound2 at 4000 and sound3 at 11000, giving gaps of 4, 7
        // and 8 seconds before the cycle restarts.
        timer.schedule(tt1,0,19000);
        timer.schedule(tt2,4000,19000);
        timer.schedule(tt3,11000,19000);
    }

    private void secondTimer(){
        timer = new Timer();

        tt1 = timerTaskMaker(sound1);
        tt2 = timerTaskMaker(sound2);
        tt3 = timerTaskMaker(sound3);

        // sound2 repeats every 8000 ms, so it plays twice in each 16000 ms cycle: sound1 at 0,
        // sound2 at 4000, sound3 at 8000 and sound2 again at 12000.
        timer.schedule(tt1,0,16000);
        timer.schedule(tt2,4000,8000);
        timer.schedule(tt3,8000,16000);
    }

    private void thirdTimer(){
        timer = new Timer();

        tt1 = timerTaskMaker(sound1);
        // Only two cues here, sound1 and sound3, 7000 ms apart in a 14000 ms cycle; tt3 stays
        // null.
        tt2 = timerTaskMaker(sound3);

        timer.schedule(tt1,0,14000);
        timer.schedule(tt2,7000,14000);
    }

    private void cancelTimer(){ // 타이머 멈추기
        if(timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and the next start builds
            // a new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if(tt1 != null) {
            tt1.cancel();
            tt1 = null;
        }
        if(tt2 != null) {
            tt2.cancel();
            tt2 = null;
        }
        if(tt3 != null) {
            tt3.cancel();
            tt3 = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the session and resets the button to play, so on return the
        // session shows as paused.
        allStop();
        iv_breathe_play.setImageResource(R.drawable.breathe_play);
    }

    private void loadAd() {
        // Ad setup happens only when removal has not been bought, since onCreate checks that
        // before calling this.
        MobileAds.initialize(this, getString(R.string.admob_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.player_close));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
