/*
 * Loads the "sounds" list once from Firebase Realtime Database into MainData rows and shows them
 * in a RecyclerView through MainAdapter. A tapped row starts PlayService with the STREAMING
 * action. The title and background change only on a tap, while the play button follows the
 * play-state broadcasts, handled by the same receiver pattern as the player screen. The adapter
 * and OnDataClick share arrayList, so the positions the adapter reports index straight into the
 * loaded rows.
 */
package com.lanrenor.sleepsound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanrenor.sleepsound.adapter.MainAdapter;

import java.util.ArrayList;

/**
 * Lists the streamed sounds of the realtime database and streams the tapped one through
 * PlayService, with play/pause and close as on the player screen.
 */
public class StreamActivity extends AppCompatActivity implements MainAdapter.OnDataListener {

    private RecyclerView rv_stream;
    private ImageView iv_stream_bg, iv_stream_play, iv_stream_close;
    private TextView tv_stream_title;

    /**
     * The list is filled in place and never replaced, because the adapter holds this same object.
     */
    private ArrayList<MainData> arrayList = new ArrayList<>();
    private MainAdapter adapter;
    private AudioServiceInterface mInterface;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mInterface.isCloseReady()) {
                finish();
            }
            updatePlayButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);

        rv_stream = findViewById(R.id.rv_stream);
        iv_stream_bg = findViewById(R.id.iv_stream_bg);
        iv_stream_play = findViewById(R.id.iv_stream_play);
        iv_stream_close = findViewById(R.id.iv_stream_close);
        tv_stream_title = findViewById(R.id.tv_stream_title);

        rv_stream.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed to the adapter twice; since it implements
        // MainAdapter.OnDataListener, row taps come back to OnDataClick.
        adapter = new MainAdapter(arrayList, this, this);
        rv_stream.setAdapter(adapter);

        mInterface = new AudioServiceInterface(this);
        registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastActions.PLAY_STATE_CHANGED));

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("sounds");
        // The data is read once, so changes made to the database later do not show until the
        // screen is created again.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first keeps a repeated delivery from doubling the rows.
                arrayList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Firebase maps each child node onto a MainData object by its properties.
                    arrayList.add(snapshot.getValue(MainData.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the list stays empty; the error is only logged.
                Log.e("StreamActivity", databaseError.getMessage());
            }
        });

        iv_stream_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterface.togglePlay();
            }
        });

        iv_stream_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is finishing here, so onDestroy also releases the player.
                finish();
            }
        });
    }

    @Override
    public void OnDataClick(int position) {
        // NO_POSITION is -1; without this return, get(-1) would throw.
        if (position == RecyclerView.NO_POSITION) return;
        MainData data = arrayList.get(position);

        Intent intent = new Intent(this, PlayService.class);
        intent.setAction(PlayService.STREAMING);
        intent.putExtra("play", data.getSrc_song());
        intent.putExtra("title", data.getTv_title());
        startService(intent);

        tv_stream_title.setText(data.getTv_title());
        // Glide loads the row's background in the background and sets it on the view when it
        // arrives.
        Glide.with(this).load(data.getIv_background()).into(iv_stream_bg);
    }

    private void updatePlayButton() {
        // Shown from the first play-state change on, once there is a stream to toggle.
        iv_stream_play.setVisibility(View.VISIBLE);
        iv_stream_play.setImageResource(mInterface.isPlaying() ? R.drawable.pause_bt : R.drawable.play_bt);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        // As on the player screen, the player is released only when leaving for good, not on
        // recreation.
        if (isFinishing()) {
            mInterface.onDestroy();
        }
        super.onDestroy();
    }
}
