/*
 * Shows an info screen whose rows open the store listing, a prefilled email, a share chooser, or a
 * premium purchase that removes ads. A BillingProcessor created in onCreate drives the purchase.
 * The button starts it, onActivityResult hands the store's reply back to the processor, and the
 * processor's callbacks write the ownership flag into AppStorage. onBillingInitialized and
 * onPurchaseHistoryRestored refresh that same flag from the processor's owned list. onDestroy
 * releases the processor.
 */
package com.lanrenor.sleepsound;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    private LinearLayout evaluation, email, product, share;
    private Button info_cancel, btn_premium;
    private LottieAnimationView info_ani2;
    private TextView tv_product;
    public String link;
    private View view;
    private DatabaseReference mDatabase;
    private AppStorage storage;

    //inapp
    private BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        view = findViewById(R.id.info_layout);
        evaluation = findViewById(R.id.evaluation);
        email = findViewById(R.id.email);
        share = findViewById(R.id.share);
        info_cancel = findViewById(R.id.info_cancel);
        info_ani2 = findViewById(R.id.info_ani2);
        btn_premium = findViewById(R.id.info_btn1);
        storage = new AppStorage(this);

        // The processor gets this activity as both its context and its callback handler.
        // initialize must run before purchase or isPurchased are used.
        bp = new BillingProcessor(this, getString(R.string.googleplay_license), this);
        bp.initialize();

        info_ani2.setAnimation("info_ani.json");
        // The animation repeats 30 more times after its first run, then stops.
        info_ani2.setRepeatCount(30);
        info_ani2.playAnimation();

        evaluation.setOnClickListener(this);
        email.setOnClickListener(this);
        info_cancel.setOnClickListener(this);
        btn_premium.setOnClickListener(this);
        share.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // One listener serves all five views, and the clicked view's id picks the case.
        switch (view.getId()) {
            case R.id.evaluation : {
                try {
                    // The market scheme opens the store app directly. If nothing handles it, the
                    // ActivityNotFoundException branch sends the same listing to a browser
                    // instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrenor.sleepsound"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanrenor.sleepsound"));
                    startActivity(intent);
                }
                break;
            }

            case R.id.email : {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/Text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                // The subject is the app name and the report string joined by a space inside angle
                // brackets, e.g. strings Sleep and Report give <Sleep Report>.
                intent.putExtra(Intent.EXTRA_SUBJECT, "<" + getString(R.string.app_name) + " " + getString(R.string.report) + ">");
                intent.putExtra(Intent.EXTRA_TEXT, "(" + getString(R.string.version) + ")" + "\n");
                // setType replaces the earlier type, so the intent goes out as message/rfc822, the
                // type mail apps register for.
                intent.setType("message/rfc822");
                startActivity(intent);
                break;
            }

            case R.id.info_btn1 : {
                // The stored flag is checked first, so an owner sees a notice instead of a second
                // purchase flow.
                if(storage.purchasedRemoveAds()){
                    Snackbar.make(this.view, getString(R.string.inapp_already), Snackbar.LENGTH_SHORT).show();
                }else{
                    // Launches the store's purchase screen, whose result comes back through
                    // onActivityResult below.
                    bp.purchase(this, getString(R.string.productId_premium));
                }
                break;
            }

            case R.id.info_cancel : {
                onBackPressed();
                break;
            }

            case R.id.share : {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                startActivity(Intent.createChooser(share, getString(R.string.share_title)));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        // Other product ids are ignored. For the premium id, the flag is read back from
        // isPurchased rather than set to true, so it mirrors the processor's owned list.
        if (productId.equals(getString(R.string.productId_premium))) {
            Snackbar.make(view, getString(R.string.inapp_ok), Snackbar.LENGTH_SHORT)
                    .setAction("❤︎", null).show();
            storage.setPurchasedRemoveAds(bp.isPurchased(getString(R.string.productId_premium)));
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        storage.setPurchasedRemoveAds(bp.isPurchased(getString(R.string.productId_premium)));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every error code and throwable leads to the same short message. Nothing is stored or
        // retried.
        Snackbar.make(view, getString(R.string.inapp_error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        storage.setPurchasedRemoveAds(bp.isPurchased(getString(R.string.productId_premium)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor takes results of its own purchase requests, and any other result falls
        // through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a processor that was never created. release frees its billing
        // connection before the activity goes.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }
}
