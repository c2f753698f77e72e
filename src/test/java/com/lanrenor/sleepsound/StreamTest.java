/*
 * Checks StreamActivity against the Firebase stub and PlayService. Each test writes a JSON tree to
 * a temporary file and points the "firebase.database.file" property at it. It then binds
 * PlayService through PlayerTest's helper, builds the activity, and idles the main looper so the
 * posted read is delivered. One test lays out the list, expects rows in key order, taps them, and
 * checks the STREAMING intent, the notification's tap target, and that a second stream releases
 * the first player. The other feeds invalid JSON and expects an empty list.
 */
package com.lanrenor.sleepsound;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Assigned only in openStream; teardown calls onDestroy on it, so a test that never calls
     * openStream fails in teardown with a NullPointerException.
     */
    private PlayService service;

    @After
    public void clearDatabaseFileAndReleasePlayer() {
        // System properties live for the whole JVM, so leaving this set would point later tests'
        // reads at a file that TemporaryFolder has already deleted.
        System.clearProperty("firebase.database.file");
        service.onDestroy();
    }

    private StreamActivity openStream(String database) throws Exception {
        // newFile fails if the name already exists, so openStream can run only once per test.
        File file = folder.newFile("database.json");
        Files.write(file.toPath(), database.getBytes("UTF-8"));
        // Set before the activity is built, because the stub reads the property each time a
        // reference is made.
        System.setProperty("firebase.database.file", file.getPath());
        service = PlayerTest.bindPlayService();
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
        // The stub posts onDataChange or onCancelled to the main looper; idling delivers it, so
        // the list is filled before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String row(String title, String song) {
        // Title and song are pasted in without JSON escaping, so they must not contain quotes or
        // backslashes.
        return "{\"tv_title\":\"" + title + "\",\"src_song\":\"" + song + "\",\"iv_profile\":\"\",\"iv_background\":\"\"}";
    }

    @Test
    public void listsRowsAndTapStreamsThroughPlayService() throws Exception {
        String song = "android.resource://com.lanrenor.sleepsound/raw/stream1";
        // Key "b" is written before "a" so that the stub's key sort shows: Wind (a) should list
        // before Rain (b), and nothing from "other" may appear.
        StreamActivity activity = openStream("{\"sounds\":{\"b\":" + row("Rain", song) + ",\"a\":" + row("Wind", song) + "},\"other\":{}}");

        RecyclerView list = activity.findViewById(R.id.rv_stream);
        // A RecyclerView creates no child views until it is measured and laid out; the count check
        // needs both rows to fit in 480 by 800.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Wind", ((TextView) list.getChildAt(0).findViewById(R.id.list_title)).getText().toString());
        assertEquals("Rain", ((TextView) list.getChildAt(1).findViewById(R.id.list_title)).getText().toString());

        // Child 1 is Rain, by the order asserted above.
        list.getChildAt(1).performClick();
        Intent stream = PlayerTest.deliver(service, PlayService.STREAMING);
        assertEquals(song, stream.getStringExtra("play"));
        assertEquals("Rain", stream.getStringExtra("title"));
        // Tapping the foreground notification must lead back to StreamActivity.
        PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
        assertEquals(StreamActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

        // The next row's stream releases the one that played.
        SimpleExoPlayer first = ReflectionHelpers.getField(service, "player");
        // Tapping Wind, child 0, starts the second stream.
        list.getChildAt(0).performClick();
        PlayerTest.deliver(service, PlayService.STREAMING);
        // The player captured before the second tap is idle while the service still reports
        // playing, so the service now plays on another player.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertTrue(service.isPlaying());
    }

    @Test
    public void unreadableDatabaseLeavesListEmpty() throws Exception {
        // Invalid JSON makes the stub's parse throw, so the listener gets onCancelled; the adapter
        // must still exist, with zero items.
        StreamActivity activity = openStream("not json");

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_stream)).getAdapter().getItemCount());
    }
}
