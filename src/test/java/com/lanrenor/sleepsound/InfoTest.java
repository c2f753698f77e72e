/*
 * Robolectric tests of InfoActivity's buttons. Rating opens the store app, or the web page when no
 * store app resolves; mail, share and close start or finish as expected; and the premium button
 * follows what billing reports. A shared AppStorage on the test application lets a test set the
 * remove-ads flag before the screen opens and read it after billing answers. The billing test
 * polls, because billing is set up from a background task and answers through the main looper.
 */
package com.lanrenor.sleepsound;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Built on the same application the activities use, so flags set here are the ones they read.
     */
    private final AppStorage storage = new AppStorage(RuntimeEnvironment.getApplication());

    private static InfoActivity open() {
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    @Test
    public void rateOpensMarketOrElseTheWebPage() {
        InfoActivity activity = open();
        activity.findViewById(R.id.evaluation).performClick();
        // By default Robolectric starts any intent, so the store link goes through.
        assertEquals(Uri.parse("market://details?id=com.lanrenor.sleepsound"), shadowOf(activity).getNextStartedActivity().getData());

        // No store app: only a browser takes the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanrenor.sleepsound"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.evaluation).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void mailShareAndClose() {
        InfoActivity activity = open();

        activity.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // One recipient as an rfc822 message with the report subject.
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("<Sleep Sound Report>", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.info_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumFollowsBillingWhichAnswersUnpaid() throws InterruptedException {
        storage.setPurchasedRemoveAds(true);
        InfoActivity activity = open();
        // Once initialised (from a background task), billing reports nothing bought, and the
        // stored flag follows it.
        for (int i = 0; i < 100 && storage.purchasedRemoveAds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(storage.purchasedRemoveAds());

        // With the flag false, the tap starts no activity and shows no snackbar.
        activity.findViewById(R.id.info_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storage.purchasedRemoveAds());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));

        storage.setPurchasedRemoveAds(true);
        // The flag is read at the tap: set true again, it makes the button show the already-bought
        // snackbar.
        activity.findViewById(R.id.info_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.inapp_already), message.getText().toString());
    }
}
