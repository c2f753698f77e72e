/*
 * Robolectric tests of the breathing screens. The choices of pattern, minutes and language made in
 * BreatheActivity must reach the intent that starts BreathePlayActivity. A session plays an intro,
 * then loops its animation, plays cues and counts down, and can be stopped and started again. The
 * setup method pauses the choreographer and runs Lottie's loading on the calling thread, so frames
 * and the countdown move on only through idle and awaitComposition. The last two tests check when
 * leaving a session shows an interstitial, and that a bought remove-ads flag keeps one from being
 * created at all.
 */
package com.lanrenor.sleepsound;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BreatheTest {

    /**
     * Frames come only as the test moves the clock on, not whenever the main looper idles, and
     * Lottie reads its files at once instead of on a background thread.
     */
    @Before
    public void pauseChoreographerAndLoadAnimationsAtOnce() {
        ShadowChoreographer.setPaused(true);
        LottieTask.EXECUTOR = Runnable::run;
    }

    /** Moves the clock on in small steps, each of which lets the animation draw a frame. */
    private static void idle(Duration duration) {
        // 50 ms steps, so four seconds take 80 steps, and a duration under 50 ms still takes one
        // step.
        for (long step = 0; step < duration.toMillis(); step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void awaitComposition(LottieAnimationView view) {
        // Runs everything posted to the main looper so that the loaded composition is set before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.getComposition());
    }

    private static BreathePlayActivity startSession() {
        // A two-minute session (120,000 ms) with the second title and the English relax animation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BreathePlayActivity.class)
                .putExtra("breatheTime", 120000L).putExtra("soundName", R.string.breathe_title_second)
                .putExtra("jsonName", "relax_en.json");
        // setup takes the activity through create, start, resume and on to visible.
        return Robolectric.buildActivity(BreathePlayActivity.class, intent).setup().get();
    }

    private static String timerText(BreathePlayActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_breathe_timer)).getText().toString();
    }

    @Test
    public void patternAndMinutesReachTheSession() {
        BreatheActivity activity = Robolectric.buildActivity(BreatheActivity.class).setup().get();

        activity.findViewById(R.id.btn_breathe_start).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The defaults are one minute (60,000 ms), the first title and the 478 animation.
        assertEquals(60000L, intent.getLongExtra("breatheTime", 0));
        assertEquals(R.string.breathe_title_first, intent.getIntExtra("soundName", 0));
        assertEquals("478_en.json", intent.getStringExtra("jsonName"));

        // The last pick wins: rb_two sets the second title, but tv_yoga then switches to the
        // third.
        activity.findViewById(R.id.rb_two).performClick();
        assertEquals(R.string.breathe_title_second, activity.soundName);
        activity.findViewById(R.id.tv_yoga).performClick();
        NumberPicker picker = activity.findViewById(R.id.npicker);
        // NumberPicker.setValue does not notify its listener, so the test calls the listener
        // itself, going from 1 to 5 minutes, which gives 5 × 60000 = 300,000 ms.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 5);
        activity.findViewById(R.id.btn_breathe_start).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreathePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(300000L, intent.getLongExtra("breatheTime", 0));
        assertEquals(R.string.breathe_title_third, intent.getIntExtra("soundName", 0));
        assertEquals("yoga_en.json", intent.getStringExtra("jsonName"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanTakesKoreanAnimations() {
        BreatheActivity activity = Robolectric.buildActivity(BreatheActivity.class).setup().get();

        // The "ko" qualifier selects the Korean resources, so the leaf pattern takes the Korean
        // animation file.
        activity.findViewById(R.id.tv_leaf).performClick();
        assertEquals("relax_ko.json", activity.jsonName);
    }

    @Test
    public void sessionRunsStopsAndStartsAgain() throws InterruptedException {
        BreathePlayActivity activity = startSession();
        LottieAnimationView animation = activity.findViewById(R.id.animationView);
        awaitComposition(animation);
        // During the intro the animation stops at frame 70; the loop begins later, at 75.
        assertEquals(70, (int) animation.getMaxFrame());

        idle(Duration.ofSeconds(4));
        awaitComposition(animation);
        // The intro has ended: the loop runs from frame 75, the cues and the countdown have started.
        assertEquals(75, (int) animation.getMinFrame());
        assertTrue(animation.isAnimating());
        assertNotNull(BreathePlayActivity.timer);
        // A real 200 ms wait, not looper time, before the sound pool shadow is read.
        Thread.sleep(200);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.breathe1));
        idle(Duration.ofSeconds(1));
        // The test clock makes the countdown exact: two seconds of the two minutes have run.
        assertEquals(" 1 58", timerText(activity));

        // Stopping clears the static timer, and two more idle seconds leave the text at " 1 58",
        // so the countdown has stopped and not just the display.
        activity.findViewById(R.id.iv_breathe_play).performClick();
        assertFalse(animation.isAnimating());
        assertNull(BreathePlayActivity.timer);
        idle(Duration.ofSeconds(2));
        assertEquals(" 1 58", timerText(activity));

        // Starting again replays the intro first: the text is empty and the stop icon shows until
        // the new countdown begins.
        activity.findViewById(R.id.iv_breathe_play).performClick();
        awaitComposition(animation);
        assertEquals("", timerText(activity));
        assertEquals(R.drawable.breathe_stop, shadowOf(((ImageView) activity.findViewById(R.id.iv_breathe_play)).getDrawable()).getCreatedFromResId());
        idle(Duration.ofSeconds(4));
        assertNotNull(BreathePlayActivity.timer);
        // A new countdown of the whole session.
        assertEquals(" 1 59", timerText(activity));
    }

    @Test
    public void backShowsInterstitialOnlyAfterTwentySeconds() {
        // Leaving before twenty seconds finishes without showing the ad, so it is still loaded.
        // After 21 idle seconds leaving shows it, which the test reads from isLoaded turning
        // false.
        BreathePlayActivity early = startSession();
        early.onBackPressed();
        assertTrue(early.isFinishing());
        assertTrue(ReflectionHelpers.<InterstitialAd>getField(early, "mInterstitialAd").isLoaded());

        BreathePlayActivity late = startSession();
        awaitComposition(late.findViewById(R.id.animationView));
        late.findViewById(R.id.iv_breathe_play).performClick();
        idle(Duration.ofSeconds(21));
        late.onBackPressed();
        assertFalse(ReflectionHelpers.<InterstitialAd>getField(late, "mInterstitialAd").isLoaded());
    }

    @Test
    public void removeAdsBackShowsNoInterstitial() {
        // The flag is stored before the session starts, so the activity never creates an
        // InterstitialAd.
        new AppStorage(RuntimeEnvironment.getApplication()).setPurchasedRemoveAds(true);
        BreathePlayActivity activity = startSession();
        idle(Duration.ofSeconds(21));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ReflectionHelpers.getField(activity, "mInterstitialAd"));
    }
}
