/*
 * Lets the user pick one of three breathing exercises and a session length, then starts
 * BreathePlayActivity with those choices. The radio listener keeps the chosen title resource and
 * an animation file name in step, picking the Korean or English file from the device language. The
 * number picker sets the length in milliseconds. Tapping a text label checks its radio button,
 * which runs the same listener. The start button reads the current fields, so it sends whatever
 * was chosen last.
 */
package com.lanrenor.sleepsound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BreatheActivity extends AppCompatActivity {

    ImageView iv_breathe_close;
    TextView tv_moon, tv_leaf, tv_yoga;
    Button btn_breathe_start;
    RadioGroup radioGroup;
    NumberPicker npicker;

    /**
     * Session length in milliseconds; 60000 is one minute, matching the picker's starting value of
     * 1, so the default holds even if the picker is never moved.
     */
    private long breatheTime = 60000;
    /**
     * Holds a string resource id, not text; the play screen shows it as its title and uses it to
     * choose the sound cue pattern.
     */
    int soundName = R.string.breathe_title_first;
    String jsonName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathe);

        tv_moon = findViewById(R.id.tv_moon);
        tv_leaf = findViewById(R.id.tv_leaf);
        tv_yoga = findViewById(R.id.tv_yoga);
        iv_breathe_close = findViewById(R.id.iv_breathe_close);
        btn_breathe_start = findViewById(R.id.btn_breathe_start);
        radioGroup = findViewById(R.id.radioGroup);
        npicker = findViewById(R.id.npicker);

        // The picker counts whole minutes from 1 to 60 and does not wrap from 60 back to 1.
        npicker.setMinValue(1);
        npicker.setMaxValue(60);
        npicker.setValue(1);
        npicker.setWrapSelectorWheel(false);

        // Read once here and kept final so the radio listener can use it; only Korean gets the _ko
        // files, and every other language gets _en.
        final String language = getResources().getConfiguration().locale.getLanguage();

        if(language.equals("ko")) {
            jsonName = "478_ko.json";
        } else {
            jsonName = "478_en.json";
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_one:
                        soundName = R.string.breathe_title_first;
                        if(language.equals("ko")) {
                            jsonName = "478_ko.json";
                        } else {
                            jsonName = "478_en.json";
                        }
                        break;
                    case R.id.rb_two:
                        soundName = R.string.breathe_title_second;
                        if(language.equals("ko")) {
                            jsonName = "relax_ko.json";
                        } else {
                            jsonName = "relax_en.json";
                        }
                        break;
                    case R.id.rb_three:
                        soundName = R.string.breathe_title_third;
                        if(language.equals("ko")) {
                            jsonName = "yoga_ko.json";
                        } else {
                            jsonName = "yoga_en.json";
                        }
                        break;
                }
            }
        });

        npicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // i1 is the new value; for 60 minutes, 60 * 60000 = 3,600,000, which fits in an
                // int before it widens to the long field.
                breatheTime = i1 * 60000;
            }
        });

        btn_breathe_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BreathePlayActivity.class);
                // These extra keys must match the names BreathePlayActivity reads from its intent.
                intent.putExtra("breatheTime", breatheTime);
                intent.putExtra("soundName", soundName);
                intent.putExtra("jsonName", jsonName);
                startActivity(intent);
            }
        });

        tv_moon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGroup.check(R.id.rb_one);
            }
        });

        tv_leaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGroup.check(R.id.rb_two);
            }
        });

        tv_yoga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGroup.check(R.id.rb_three);
            }
        });

        iv_breathe_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
