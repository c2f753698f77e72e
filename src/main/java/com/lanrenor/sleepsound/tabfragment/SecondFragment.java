/*
 * Builds the second tab's grid of sound tiles and opens a player for the one tapped. onCreateView
 * reads AppStorage to pick a layout: in the ad-free layout tiles 8, 9 and 10 are plain cards, and
 * in the default layout each is a lock card that either plays at once or, while locked, opens
 * RewardActivity with request code 3. onClick turns each tile id into title, raw audio and
 * background extras for PlayerActivity. A result code 4 for request 3 makes onActivityResult
 * detach and reattach the fragment, which rebuilds the view with the current unlock flags.
 */
package com.lanrenor.sleepsound.tabfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.lanrenor.sleepsound.AppStorage;
import com.lanrenor.sleepsound.InfoActivity;
import com.lanrenor.sleepsound.PlayerActivity;
import com.lanrenor.sleepsound.R;
import com.lanrenor.sleepsound.RewardActivity;

public class SecondFragment extends Fragment implements View.OnClickListener {

    /**
     * Only some of these are set for a given view: flice8, flice9 and flice10 come from the
     * ad-free layout, last_tv2 from the default one, and flice1 to flice7 from both.
     */
    private CardView flice1, flice2, flice3, flice4, flice5, flice6, flice7, flice8, flice9, flice10, last_tv2;
    /**
     * Found only in the default layout; each lock card is wired either to the shared onClick or to
     * a reward screen, depending on its own unlock flag.
     */
    private CardView lock_flice8, lock_flice9, lock_flice10;
    /**
     * The iv_ images are looked up only for sounds that are still locked, and last_iv2 only in the
     * ad-free layout.
     */
    private ImageView iv_flice8, iv_flice9, iv_flice10, last_iv2;
    private AppStorage storage;

    public static SecondFragment newInstance(int page) {
        return new SecondFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creating AppStorage here, rather than once per fragment, means the rebuild after a
        // reward reads fresh flags.
        storage = new AppStorage(getActivity());

        View results;

        // Purchase status selects the layout, and each branch touches only ids from that layout; a
        // lookup of an id from the other layout would return null and make the next
        // setOnClickListener call throw.
        if (storage.purchasedRemoveAds()) {
            results = inflater.inflate(R.layout.fragment_p_second, container, false);

            //flice8,9,10
            flice8 = results.findViewById(R.id.flice8);
            flice9 = results.findViewById(R.id.flice9);
            flice10 = results.findViewById(R.id.flice10);

            //last_iv2
            last_iv2 = results.findViewById(R.id.last_iv2);

            flice8.setOnClickListener(this);
            flice9.setOnClickListener(this);
            flice10.setOnClickListener(this);
            last_iv2.setOnClickListener(this);

        } else {
            results = inflater.inflate(R.layout.fragment_second, container, false);
            //last_tv2
            last_tv2 = results.findViewById(R.id.last_tv2);
            last_tv2.setOnClickListener(this);

            //잠금 처리
            lock_flice8 = results.findViewById(R.id.lock_flice8);
            lock_flice9 = results.findViewById(R.id.lock_flice9);
            lock_flice10 = results.findViewById(R.id.lock_flice10);


            // Each of the three lock cards is decided on its own: an unlocked card uses the shared
            // onClick, whose lock_flice case plays the sound directly.
            if(storage.waterfallUnlock())
            {
                lock_flice8.setOnClickListener(this);

            }else{
                // A locked card shows its lock image and sends taps to RewardActivity with the
                // player's title, audio and background plus a profile image.
                iv_flice8 = results.findViewById(R.id.iv_flice8);
                iv_flice8.setImageResource(R.drawable.lock_waterfall);
                lock_flice8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent af_intent = new Intent(getActivity(), RewardActivity.class);
                        af_intent.putExtra("title",getString(R.string.waterfall));
                        af_intent.putExtra("src_song", R.raw.waterfall1);
                        af_intent.putExtra("background",R.drawable.waterfall_bg);
                        af_intent.putExtra("profile",R.drawable.waterfall_menu);
                        // Request code 3 is shared by all three reward launches, so any one of
                        // them returning result 4 rebuilds the whole tab and re-evaluates every
                        // lock.
                        startActivityForResult(af_intent, 3);
                    }
                });
            }
            // Tile 9 has its own unlock flag, so it can be unlocked while tiles 8 and 10 stay
            // locked.
            if(storage.highwayUnlock())
            {
                lock_flice9.setOnClickListener(this);

            }else{
                iv_flice9 = results.findViewById(R.id.iv_flice9);
                iv_flice9.setImageResource(R.drawable.lock_highway);
                lock_flice9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent fl_intent = new Intent(getActivity(), RewardActivity.class);
                        fl_intent.putExtra("title",getString(R.string.highway));
                        fl_intent.putExtra("src_song", R.raw.highway1);
                        fl_intent.putExtra("background",R.drawable.highway_bg);
                        fl_intent.putExtra("profile",R.drawable.highway_menu);
                        startActivityForResult(fl_intent, 3);
                    }
                });
            }
            // Tile 10 follows the same pattern, with lake resources.
            if(storage.lakeUnlock())
            {
                lock_flice10.setOnClickListener(this);

            }else{
                iv_flice10 = results.findViewById(R.id.iv_flice10);
                iv_flice10.setImageResource(R.drawable.lock_lake);
                lock_flice10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent fl_intent = new Intent(getActivity(), RewardActivity.class);
                        fl_intent.putExtra("title",getString(R.string.lake));
                        fl_intent.putExtra("src_song", R.raw.lake);
                        fl_intent.putExtra("background",R.drawable.lake_bg);
                        fl_intent.putExtra("profile",R.drawable.lake_menu);
                        startActivityForResult(fl_intent, 3);
                    }
                });
            }
        }

        //flice1~7
        flice1 = results.findViewById(R.id.flice1);
        flice2 = results.findViewById(R.id.flice2);
        flice3 = results.findViewById(R.id.flice3);
        flice4 = results.findViewById(R.id.flice4);
        flice5 = results.findViewById(R.id.flice5);
        flice6 = results.findViewById(R.id.flice6);
        flice7 = results.findViewById(R.id.flice7);

        flice1.setOnClickListener(this);
        flice2.setOnClickListener(this);
        flice3.setOnClickListener(this);
        flice4.setOnClickListener(this);
        flice5.setOnClickListener(this);
        flice6.setOnClickListener(this);
        flice7.setOnClickListener(this);

        return results;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other outcomes, such as RESULT_CANCELED (0) when the user backs out of the reward
        // screen, leave the current view as it is. Detaching and attaching in one transaction
        // destroys and recreates the view, so onCreateView runs again.
        if(requestCode == 3 && resultCode==4)
        {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // The PlayerActivity intent is built before the switch. The info cases start InfoActivity
        // instead, and an unmatched id leaves the intent unused.
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        switch (view.getId()){

            // The info entry is an image in the ad-free layout and a card in the default one, so
            // both ids open InfoActivity.
            case R.id.last_iv2:
                startActivity(new Intent(getActivity(), InfoActivity.class));
                break;
            case R.id.last_tv2:
                startActivity(new Intent(getActivity(), InfoActivity.class));
                break;
            case R.id.flice1:
                intent.putExtra("title",getString(R.string.umbrella));
                intent.putExtra("src_song", R.raw.umbrella1);
                intent.putExtra("background", R.drawable.umbrella_bg);
                startActivity(intent);
                break;
            case R.id.flice2:
                intent.putExtra("title",getString(R.string.under));
                intent.putExtra("src_song",R.raw.under1);
                intent.putExtra("background",R.drawable.under_water_bg);
                startActivity(intent);
                break;
            case R.id.flice3:
                intent.putExtra("title",getString(R.string.airplane));
                intent.putExtra("src_song",R.raw.airplane1);
                intent.putExtra("background",R.drawable.airplane_bg);
                startActivity(intent);
                break;
            case R.id.flice4:
                intent.putExtra("title",getString(R.string.train));
                intent.putExtra("src_song",R.raw.train1);
                intent.putExtra("background",R.drawable.train_bg);
                startActivity(intent);
                break;
            case R.id.flice5:
                intent.putExtra("title",getString(R.string.stream));
                intent.putExtra("src_song", R.raw.stream1);
                intent.putExtra("background", R.drawable.stream_bg);
                startActivity(intent);
                break;
            case R.id.flice6:
                intent.putExtra("title",getString(R.string.vacuum));
                intent.putExtra("src_song",R.raw.vaccum);
                intent.putExtra("background",R.drawable.vacuum_bg);
                startActivity(intent);
                break;
            case R.id.flice7:
                intent.putExtra("title",getString(R.string.car));
                intent.putExtra("src_song",R.raw.car1);
                intent.putExtra("background",R.drawable.car_bg);
                startActivity(intent);
                break;
            // Each sound beyond tile 7 has two ids, a plain card in the ad-free layout and an
            // unlocked lock card in the default one, and both cases send identical extras so the
            // same sound plays.
            case R.id.flice8:
                intent.putExtra("title",getString(R.string.waterfall));
                intent.putExtra("src_song",R.raw.waterfall1);
                intent.putExtra("background",R.drawable.waterfall_bg);
                startActivity(intent);
                break;
            case R.id.lock_flice8:
                intent.putExtra("title",getString(R.string.waterfall));
                intent.putExtra("src_song", R.raw.waterfall1);
                intent.putExtra("background", R.drawable.waterfall_bg);
                startActivity(intent);
                break;
            // The tile-9 pair carries the highway extras, whichever layout is showing.
            case R.id.flice9:
                intent.putExtra("title",getString(R.string.highway));
                intent.putExtra("src_song",R.raw.highway1);
                intent.putExtra("background",R.drawable.highway_bg);
                startActivity(intent);
                break;
            case R.id.lock_flice9:
                intent.putExtra("title",getString(R.string.highway));
                intent.putExtra("src_song", R.raw.highway1);
                intent.putExtra("background", R.drawable.highway_bg);
                startActivity(intent);
                break;
            // The tile-10 pair carries the lake extras; if one case changes, its partner must
            // change too or the two layouts will play different sounds.
            case R.id.flice10:
                intent.putExtra("title",getString(R.string.lake));
                intent.putExtra("src_song", R.raw.lake);
                intent.putExtra("background", R.drawable.lake_bg);
                startActivity(intent);
                break;
            case R.id.lock_flice10:
                intent.putExtra("title",getString(R.string.lake));
                intent.putExtra("src_song", R.raw.lake);
                intent.putExtra("background", R.drawable.lake_bg);
                startActivity(intent);
                break;
        }
    }
}
