/*
 * Builds the home screen: a tabbed ViewPager fed by SectionsPagerAdapter, two Lottie animations,
 * and buttons that open InfoActivity, BreatheActivity and StreamActivity. The ad-removal flag that
 * InfoActivity writes to AppStorage is read once here. Mobile Ads is initialized and the banner
 * loaded only when that flag is false. A purchase made meanwhile therefore hides ads only when
 * this activity is created again.
 */
package com.lanrenor.sleepsound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.lanrenor.sleepsound.ui.main.SectionsPagerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {

    private AppStorage storage;
    private LottieAnimationView animationView, ani_info;
    private TextView tv_balloon;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Binding the tabs to the pager takes tab titles from the adapter and keeps tab selection
        // and swiping in step.
        tabs.setupWithViewPager(viewPager);
        FloatingActionButton fab = findViewById(R.id.fab);

        animationView = findViewById(R.id.aniBar);
        ani_info = findViewById(R.id.info_ani);
        tv_balloon = findViewById(R.id.tv_balloon);

        animationView.setAnimation("ani_main.json");
        // The top bar animation loops without end, while the info icon below stops after 60 extra
        // runs.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();

        ani_info.setAnimation("info_ani.json");
        ani_info.setRepeatCount(60);
        ani_info.playAnimation();

        ani_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_info = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent_info);
            }
        });

        storage = new AppStorage(this);

        // When the flag is true, MobileAds is never initialized and mAdView stays null, so no ad
        // request is made.
        if (!storage.purchasedRemoveAds()) {
            // The completion callback is empty, and the ad request below is sent without waiting
            // for initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BreatheActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_stream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, StreamActivity.class));
            }
        });

        // The balloon hint's start animation is launched each time the activity is created.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.balloon_start);
        tv_balloon.startAnimation(anim);
    }
}
