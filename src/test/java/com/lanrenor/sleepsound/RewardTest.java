/*
 * Checks the sound-unlock flow under Robolectric from both ends. The first test taps a locked card
 * in MainActivity and expects RewardActivity to be started for a result with that sound's extras.
 * It then stores the unlock flag, feeds back result code 4, and expects the same card to start
 * PlayerActivity. The second test opens RewardActivity directly, presses its reward button, and
 * expects only the Fall flag to be set and the activity to finish with code 4.
 */
package com.lanrenor.sleepsound;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * Built on the same application object the activities run in; the first test writes a flag
     * through it and the second reads flags back.
     */
    private final AppStorage storage = new AppStorage(RuntimeEnvironment.getApplication());

    @Test
    public void lockedCardOpensRewardAndResultUnlocksIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lock_flice9).performClick();

        // The tap must go through startActivityForResult; a plain startActivity leaves this null
        // and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Intent reward = request.intent;
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("Highway", reward.getStringExtra("title"));
        // getIntExtra falls back to 0, which no generated resource id equals, so a missing extra
        // fails the comparison.
        assertEquals(R.raw.highway1, reward.getIntExtra("src_song", 0));
        assertEquals(R.drawable.highway_bg, reward.getIntExtra("background", 0));
        assertEquals(R.drawable.highway_menu, reward.getIntExtra("profile", 0));

        // The flag is set here rather than through RewardActivity, so this part covers only how
        // MainActivity handles the returned code 4.
        storage.setHighwayUnlock(true);
        // Robolectric matches the result to the request by the launched intent, so
        // onActivityResult gets the original request code, result 4 and no data.
        shadowOf(main).receiveResult(reward, 4, null);
        // Runs anything the result handling posted to the main looper before the card is tapped
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lock_flice9).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(R.raw.highway1, play.getIntExtra("src_song", 0));
    }

    @Test
    public void earnedRewardSetsOnlyThatSoundsFlagAndReturnsFour() {
        // Extras in the same shape the first test saw MainActivity send, here for the Fall sound.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class)
                .putExtra("title", "Fall").putExtra("src_song", R.raw.fall)
                .putExtra("background", R.drawable.fall_bg).putExtra("profile", R.drawable.fall_menu);
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_reward).performClick();
        assertTrue(storage.fallUnlock());
        // One combined check: it fails if any other flag is set, but does not say which.
        assertFalse(storage.afterRainUnlock() || storage.waterfallUnlock() || storage.highwayUnlock() || storage.lakeUnlock());
        assertEquals(4, shadowOf(activity).getResultCode());
        // isFinishing turns true once finish() is called, even though Robolectric has not
        // destroyed the activity.
        assertTrue(activity.isFinishing());
    }
}
