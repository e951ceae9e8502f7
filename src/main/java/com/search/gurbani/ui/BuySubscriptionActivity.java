/*
 * Hosts the subscription screens in a single frame and swaps fragments in response to their
 * callbacks. On a fresh start it shows BuySubscriptionFragment with the launch extras, or jumps
 * straight into the free subscription flow when the extras ask for a retry. On Android 13 and
 * later the free flow first needs the notification permission. It then shows the key entry
 * fragment if a request already exists, or the request fragment otherwise. Purchase success,
 * purchase cancel, done and ok each finish the activity.
 */
package com.search.gurbani.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.search.gurbani.ui.fragments.subscription.BuySubscriptionFragment;
import com.search.gurbani.ui.fragments.subscription.FreeSubscriptionApplyKeyFragment;
import com.search.gurbani.ui.fragments.subscription.FreeSubscriptionRequestFragment;

public class BuySubscriptionActivity extends BaseAppCompatActivity
                                     implements BuySubscriptionFragment.OnBuySubscriptionListener,
                                                FreeSubscriptionRequestFragment.OnRequestFreeSubscription,
                                                FreeSubscriptionApplyKeyFragment.OnKeyValidateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.buy_subscription_layout);

        // On recreation the fragment manager restores the current fragment, so a new one is added
        // only on first creation.
        if(savedInstanceState == null) {
            final Bundle bundle = getIntent().getExtras();

            // -1 means no mode; only RETRY_MODE changes the path.
            int mode = -1;
            if( null != bundle ){
                mode = bundle.getInt(FreeSubscriptionRequestFragment.KEY_RETRY_FREE_SUBSCRIPTION_REQUEST_MODE, -1);
            }

            if(FreeSubscriptionRequestFragment.RETRY_MODE == mode){
                // The return skips adding the buy fragment entirely.
                onFreeSubscriptionClicked();
                return;
            }

            final FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Fragment fragment = new BuySubscriptionFragment();
            if( null != bundle ){
                fragment.setArguments(bundle);
            }
            // Every swap uses replace with the "current_fragment" tag, so main_frame holds one
            // fragment at a time.
            fragmentTransaction.replace(R.id.main_frame, fragment, "current_fragment");
            fragmentTransaction.commit();
        }
    }


    @Override
    public void onPurchaseSuccess() {
        Toast.makeText(BuySubscriptionActivity.this, "Subscription Successful!", Toast.LENGTH_LONG).show();
        finish();
    }


    @Override
    public void onPurchaseCanceled() {
        finish();
    }


    @Override
    public void onPurchaseFailed() {

    }

    @Override
    public void onFreeSubscriptionClicked() {

        final BuySubscriptionActivity buySubscriptionActivity = this;
        // Wrapped in a runnable so it runs only after the permission question is settled.
        Runnable showContentRunnable = () -> {
            final FragmentManager fm = buySubscriptionActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            GurbaniSearchApplication app = (GurbaniSearchApplication) getApplicationContext();
            // If a free request was already made, the key entry fragment is shown; otherwise the
            // request form is shown.
            boolean requestMode = app.getFreeSubscriptionRequestDetails().isRequested();
            Fragment fragment = requestMode ? FreeSubscriptionApplyKeyFragment.newInstance() :
                                            FreeSubscriptionRequestFragment.newInstance();
            fragmentTransaction.replace(R.id.main_frame, fragment, "current_fragment");
            fragmentTransaction.commit();
        };

        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so on older versions
        // the content is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(getApplicationContext())
                    .withPermission(Manifest.permission.POST_NOTIFICATIONS)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            showContentRunnable.run();
                        }

                        // On denial the free subscription content is not shown. A dialog explains
                        // why, and if the denial is permanent it adds a button that opens
                        // settings.
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BuySubscriptionActivity.this)
                                    .setTitle("Permission").setMessage("Post Notification permission is required to show notifications for a success/failure on processing of free subscriptions request.")
                                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).setIcon(R.drawable.app_icon);

                            if (response.isPermanentlyDenied()) {
                                // navigate user to app settings
                                builder.setNegativeButton(R.string.change_permissions, (dialog, which) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The package: URI opens this app's own details page in
                                    // settings.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    BuySubscriptionActivity.this.startActivity(intent);
                                    dialog.dismiss();
                                });
                            }
                            builder.show();
                        }

                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                            // Continues the request without showing a rationale first.
                            token.continuePermissionRequest();
                        }
                    }).onSameThread().withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                    .check();
        } else {
            showContentRunnable.run();
        }
    }


    @Override
    public void done() {
        finish();
    }


    @Override
    public void onOk() {
        finish();
    }


    @Override
    public void onNewRequest() {
        // Replaces the current screen with a fresh request form.
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.main_frame,
                FreeSubscriptionRequestFragment.newInstance(), "current_fragment");
        fragmentTransaction.commit();
    }


    @Override
    public void onValidate(boolean valid) {

    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }
}
