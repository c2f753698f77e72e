/*
 * Shows a locked sound's card and offers a rewarded ad. Watching the ad up to the reward sets the
 * matching unlock flag in AppStorage and result code 4, and closing the ad finishes the screen.
 * The ad is requested once in onCreate, and the button shows it only while isLoaded reports true.
 * srcSong, read from the launching intent, decides which flag unlock sets.
 */
package com.lanrenor.sleepsound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Unlocks a locked sound for a watched rewarded ad. The earned reward sets the sound's AppStorage
 * flag and returns result 4 to the tab that asked with request code 3.
 */
public class RewardActivity extends AppCompatActivity {

    TextView tv_reward_title;
    ImageView iv_reward_bg, iv_reward_profile, iv_reward_close;
    Button btn_reward;

    private RewardedAd rewardedAd;
    private AppStorage storage;
    /**
     * This is 0 when the intent has no "src_song" extra; then no case in unlock matches and
     * nothing is unlocked.
     */
    private int srcSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        tv_reward_title = findViewById(R.id.tv_reward_title);
        iv_reward_bg = findViewById(R.id.iv_reward_bg);
        iv_reward_profile = findViewById(R.id.iv_reward_profile);
        iv_reward_close = findViewById(R.id.iv_reward_close);
        btn_reward = findViewById(R.id.btn_reward);
        storage = new AppStorage(this);

        Intent intent = getIntent();
        srcSong = intent.getIntExtra("src_song", 0);
        tv_reward_title.setText(intent.getStringExtra("title"));
        iv_reward_bg.setImageResource(intent.getIntExtra("background", 0));
        iv_reward_profile.setImageResource(intent.getIntExtra("profile", 0));

        // The button stays disabled until the ad has loaded.
        rewardedAd = new RewardedAd(this, getString(R.string.reward_id));
        // Only the loaded callback is overridden, so a failed load leaves the button disabled for
        // the life of the screen.
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                btn_reward.setEnabled(true);
            }
        });

        btn_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at the tap, so the tap does nothing when no ad is ready.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show(RewardActivity.this, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            unlock();
                            // The result is set when the reward is earned, before the close
                            // callback's finish, so finish hands back 4. If the ad is closed
                            // without a reward, no result is set and the caller gets
                            // RESULT_CANCELED.
                            setResult(4);
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            finish();
                        }
                    });
                }
            }
        });

        iv_reward_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing here sets no result, so the caller sees RESULT_CANCELED and unlocks
                // nothing.
                finish();
            }
        });
    }

    private void unlock() {
        // Only these five sounds have unlock flags; any other id leaves storage unchanged.
        switch (srcSong) {
            case R.raw.after_rain1:
                storage.setAfterRainUnlock(true);
                break;
            case R.raw.fall:
                storage.setFallUnlock(true);
                break;
            case R.raw.waterfall1:
                storage.setWaterfallUnlock(true);
                break;
            case R.raw.highway1:
                storage.setHighwayUnlock(true);
                break;
            case R.raw.lake:
                storage.setLakeUnlock(true);
                break;
        }
    }
}
