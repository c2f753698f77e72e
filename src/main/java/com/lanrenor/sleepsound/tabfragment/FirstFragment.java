/*
 * Builds the first tab's grid of sound tiles and opens a player for the one tapped. onCreateView
 * reads AppStorage to pick a layout: in the ad-free layout tiles 8 and 10 are plain cards, and in
 * the default layout they are lock cards that either play at once when unlocked or open
 * RewardActivity with request code 3. onClick maps each tile id to a title, a raw audio resource
 * and a background, and passes them as extras to PlayerActivity. When RewardActivity returns
 * result code 4 for request 3, the fragment detaches and reattaches itself, so onCreateView runs
 * again and reads the new unlock state.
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

public class FirstFragment extends Fragment implements View.OnClickListener{

    private ImageView last_iv;
    /**
     * Not every field is set for a given view: slice8 and slice10 are found only in the ad-free
     * layout, last_tv1 only in the default one, and the other slices in both.
     */
    private CardView slice1, slice2, slice3, slice4, slice5, slice6, slice7, slice8, slice9, slice10, last_tv1;
    /**
     * These are found only in the default layout, and the iv_ images only when the matching sound
     * is still locked.
     */
    private CardView lock_slice8, lock_slice10;
    private ImageView iv_slice8, iv_slice10;
    private AppStorage storage;

    public static FirstFragment newInstance(int page) {
        return new FirstFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh AppStorage is created each time the view is built, so a rebuild reads the
        // purchase and unlock flags again.
        storage = new AppStorage(getActivity());

        View result;

        // The purchase flag chooses the layout. Each branch looks up only ids that belong to its
        // own layout, because findViewById would return null for the others and the
        // setOnClickListener call after it would throw.
        if(storage.purchasedRemoveAds()){
            result = inflater.inflate(R.layout.fragment_p_first, container, false);

            //slice 8,10
            slice8 = result.findViewById(R.id.slice8);
            slice10 = result.findViewById(R.id.slice10);

            //last_iv
            last_iv = result.findViewById(R.id.last_iv);

            slice8.setOnClickListener(this);
            slice10.setOnClickListener(this);
            last_iv.setOnClickListener(this);

        }else {
            result = inflater.inflate(R.layout.fragment_first, container, false);
            //last_tv1
            last_tv1 = result.findViewById(R.id.last_tv1);
            last_tv1.setOnClickListener(this);

            // 잠금 cardview
            lock_slice8 = result.findViewById(R.id.lock_slice8);
            lock_slice10 = result.findViewById(R.id.lock_slice10);

            // When the sound is unlocked, the lock card uses the shared onClick, whose lock_slice8
            // case starts the player exactly as slice8 does.
            if(storage.afterRainUnlock())
            {
                lock_slice8.setOnClickListener(this);

            }else{
                // While the sound is locked, the card shows the lock image and sends taps to
                // RewardActivity instead of the player. It passes the same title, audio and
                // background the player would get, plus a profile image.
                iv_slice8 = result.findViewById(R.id.iv_slice8);
                iv_slice8.setImageResource(R.drawable.lock_after_rain);
                lock_slice8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent af_intent = new Intent(getActivity(), RewardActivity.class);
                        af_intent.putExtra("title",getString(R.string.after_rain));
                        af_intent.putExtra("src_song", R.raw.after_rain1);
                        af_intent.putExtra("background",R.drawable.after_rain_bg);
                        af_intent.putExtra("profile",R.drawable.after_rain_menu);
                        // onActivityResult checks for request code 3; a reward screen that
                        // finishes with result 4 triggers the rebuild that unlocks this card.
                        startActivityForResult(af_intent, 3);
                    }
                });
            }
            // Tile 10 gets the same choice between unlocked and reward as tile 8 above.
            if(storage.fallUnlock())
            {
                lock_slice10.setOnClickListener(this);

            }else{
                iv_slice10 = result.findViewById(R.id.iv_slice10);
                iv_slice10.setImageResource(R.drawable.lock_fall);
                lock_slice10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent fa_intent = new Intent(getActivity(), RewardActivity.class);
                        fa_intent.putExtra("title",getString(R.string.fall));
                        fa_intent.putExtra("src_song", R.raw.fall);
                        fa_intent.putExtra("background",R.drawable.fall_bg);
                        fa_intent.putExtra("profile",R.drawable.fall_menu);
                        startActivityForResult(fa_intent, 3);
                    }
                });
            }
        }




        //slice 1~7,9
        slice1 = result.findViewById(R.id.slice1);
        slice2 = result.findViewById(R.id.slice2);
        slice3 = result.findViewById(R.id.slice3);
        slice4 = result.findViewById(R.id.slice4);
        slice5 = result.findViewById(R.id.slice5);
        slice6 = result.findViewById(R.id.slice6);
        slice7 = result.findViewById(R.id.slice7);
        slice9 = result.findViewById(R.id.slice9);

        slice1.setOnClickListener(this);
        slice2.setOnClickListener(this);
        slice3.setOnClickListener(this);
        slice4.setOnClickListener(this);
        slice5.setOnClickListener(this);
        slice6.setOnClickListener(this);
        slice7.setOnClickListener(this);
        slice9.setOnClickListener(this);


        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 4 for request 3 rebuilds the view; any other result, such as RESULT_CANCELED
        // (0) when the user backs out, leaves it as it is. Detaching and then attaching in one
        // transaction destroys and recreates the view, so onCreateView picks up the updated
        // storage flags.
        if(requestCode == 3 && resultCode==4)
        {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onClick(View view) {

        // One PlayerActivity intent is built before the switch. The two info cases ignore it and
        // start InfoActivity instead, and an id with no case leaves it unused.
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        switch (view.getId()){

            // The info entry is an image in the ad-free layout and a card in the default one, so
            // both ids lead to InfoActivity.
            case R.id.last_iv:
                startActivity(new Intent(getActivity(), InfoActivity.class));
                break;
            case R.id.last_tv1:
                startActivity(new Intent(getActivity(), InfoActivity.class));
                break;
            case R.id.slice1:
                intent.putExtra("title", getString(R.string.beach));
                intent.putExtra("src_song", R.raw.beach1);
                intent.putExtra("background", R.drawable.beach_bg);
                startActivity(intent);
                break;
            case R.id.slice2:
                intent.putExtra("title",getString(R.string.snow_walk));
                intent.putExtra("src_song", R.raw.snow_walk1);
                intent.putExtra("background", R.drawable.snow_walk_bg);
                startActivity(intent);
                break;
            case R.id.slice3:
                intent.putExtra("title",getString(R.string.rainforest));
                intent.putExtra("src_song", R.raw.rainforest1);
                intent.putExtra("background",R.drawable.rainforest_bg);
                startActivity(intent);
                break;
            case R.id.slice4:
                intent.putExtra("title",getString(R.string.brook));
                intent.putExtra("src_song", R.raw.brook1);
                intent.putExtra("background",R.drawable.brook_bg);
                startActivity(intent);
                break;
            case R.id.slice5:
                intent.putExtra("title",getString(R.string.deep));
                intent.putExtra("src_song", R.raw.deep1);
                intent.putExtra("background",R.drawable.deep_bg);
                startActivity(intent);
                break;
            case R.id.slice6:
                intent.putExtra("title",getString(R.string.dawn));
                intent.putExtra("src_song",R.raw.dawn1);
                intent.putExtra("background",R.drawable.dawn_bg);
                startActivity(intent);
                break;
            case R.id.slice7:
                intent.putExtra("title",getString(R.string.cruchy));
                intent.putExtra("src_song", R.raw.crunchy);
                intent.putExtra("background",R.drawable.cruchy_bg);
                startActivity(intent);
                break;
            case R.id.slice9:
                intent.putExtra("title",getString(R.string.fire));
                intent.putExtra("src_song", R.raw.fire);
                intent.putExtra("background",R.drawable.fire_bg);
                startActivity(intent);
                break;
            // slice8 (ad-free layout) and lock_slice8 (default layout, once unlocked) put the same
            // extras in the intent, so the same sound plays whichever layout is showing.
            case R.id.slice8:
                intent.putExtra("title",getString(R.string.after_rain));
                intent.putExtra("src_song", R.raw.after_rain1);
                intent.putExtra("background", R.drawable.after_rain_bg);
                startActivity(intent);
                break;
            case R.id.lock_slice8:
                intent.putExtra("title",getString(R.string.after_rain));
                intent.putExtra("src_song", R.raw.after_rain1);
                intent.putExtra("background", R.drawable.after_rain_bg);
                startActivity(intent);
                break;
            // slice10 and lock_slice10 are paired the same way as the two tile-8 cases.
            case R.id.slice10:
                intent.putExtra("title",getString(R.string.fall));
                intent.putExtra("src_song",R.raw.fall);
                intent.putExtra("background",R.drawable.fall_bg);
                startActivity(intent);
                break;
            case R.id.lock_slice10:
                intent.putExtra("title",getString(R.string.fall));
                intent.putExtra("src_song", R.raw.fall);
                intent.putExtra("background", R.drawable.fall_bg);
                startActivity(intent);
                break;
        }
    }
}
