/*
 * Shows an animated logo splash, then sends the user to the main activity either directly or
 * through a promotional video or message dialog. onResume calls showBrandingScreen, which either
 * calls the listener at once (when the splash is not due) or plays the SVG trace animation. When
 * the fill phase starts, a delayed end animation runs, and its end calls the listener. The
 * listener checks the promotion settings and connectivity and then calls showPromotionalDialog,
 * whose skip and don't-show buttons launch GurbaniMainActivity and finish this activity. The
 * launchingPlayStoreDialog flag is set by links in the message dialog and kept in instance state,
 * and it makes the next resume go straight to the main activity.
 */
package com.search.gurbani.ui;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;

import com.search.gurbani.Constants;
import com.search.gurbani.Version;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.media.player.YoutubePlayerActivity;
import com.search.gurbani.ui.fragments.CalendarPreferenceFragment;
import com.search.gurbani.util.ContextUtil;
import com.search.gurbani.util.MutableObject;
import com.search.gurbani.views.AnimatedSvgView;

import java.util.Date;
import java.util.Random;

public class BrandingScreenActivity extends AppCompatActivity {

    // Static Constants.
    private static final String TAG = BrandingScreenActivity.class.getSimpleName();

    // Global Constants.
    private static final String KEY_LAUNCHING_PLAY_STORE_DIALOG_STATE=
            "KEY_LAUNCHING_PLAY_STORE_DIALOG_STATE";

    /**
     * One shared generator draws the random extra delay in checkToShowBrandingScreen.
     */
    private static final Random random = new Random();

    // View Elements.
    private AnimatedSvgView mAnimatedSvgView;
    /**
     * These fields are built fresh on each showBrandingScreen call that animates, so
     * scheduleAnimation can only run after showBrandingScreen has set them.
     */
    private Animation endAnimation;
    private Handler endAnimationHandler;
    private Runnable endAnimationRunnable;

    /**
     * Becomes true once a link in the promotional message dialog is tapped, and then the next
     * onResume skips promotions. It is saved in onSaveInstanceState and read back in both onCreate
     * and onRestoreInstanceState.
     */
    private boolean launchingPlayStoreDialog=false;
    /**
     * Main-thread handler used for the 600 ms logo start delay and the 50 ms dialog show delay.
     */
    private final Handler mHandler = new Handler();

    /**
     * The three launchers are registered as field initialisers, so they exist before the activity
     * starts, as the Activity Result API requires. Each callback ignores the result.
     */
    private final ActivityResultLauncher<Intent> requestPrivacyPolicy =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {  });


    private final ActivityResultLauncher<Intent> requestOpenPlayStore =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {  });


    private final ActivityResultLauncher<Intent> requestYoutubePromotionalVideo =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {  });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting Default Values for preferences.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        CalendarPreferenceFragment.setDefaultValues(this);

        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // This runs before any promotional check, so a video flag cleared here is already in
        // effect when onResume reads it.
        resetPreferenceKey();

        setContentView(R.layout.brandingscreen);

        // The flag is restored only on recreation; a fresh launch keeps false.
        if(null != savedInstanceState){
            launchingPlayStoreDialog = savedInstanceState.getBoolean( KEY_LAUNCHING_PLAY_STORE_DIALOG_STATE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Passing mode false lets checkToShowBrandingScreen skip the animation. The lambda then
        // runs either right away or when the end animation finishes.
        showBrandingScreen((BrandingScreenActivity brandingScreenActivity)-> {
            if( !launchingPlayStoreDialog ) {
                Log.d(TAG, "Checking and launching Promo dialog.");
                checkAndShowPromotionalContent( brandingScreenActivity );
            } else{
                // Coming back from a Play Store, browser or privacy policy screen opened from the
                // message dialog lands here, so promotions are not offered twice.
                GurbaniMainActivity.launch(brandingScreenActivity);
                brandingScreenActivity.finish();
            }
        }, false);
    }


    /**
     * The video counts only when ContextUtil enables it for the stored last video id and the
     * device is connected. If both the video and the message are allowed, showPromotionalDialog
     * shows only the video.
     */
    private void checkAndShowPromotionalContent(BrandingScreenActivity brandingScreenActivity){

        GurbaniSearchApplication app =
                (GurbaniSearchApplication)brandingScreenActivity.getApplication();

        boolean promotionalVideoEnabled = ContextUtil.isPromoVideoEnabled (this,
                app.getSharedPreferences().getString("pref_branding_screen_last_promotional_video_id", null));
        boolean promotionalMessageEnabled = ContextUtil.isPromoMessageEnabled (this);

        promotionalVideoEnabled = promotionalVideoEnabled && ConnectivityReceiver.isConnected( app );

        if( !promotionalVideoEnabled && !promotionalMessageEnabled ) {
            // Just launch the main activity and finish the Branding activity.
            GurbaniMainActivity.launch(brandingScreenActivity);
            brandingScreenActivity.finish();
        } else{
            showPromotionalDialog( promotionalVideoEnabled,
                    promotionalMessageEnabled,
                    ContextUtil.getPromotionalVideoId(this),
                    null );
        }
    }


    /**
     * Mode true forces the animation; mode false lets checkToShowBrandingScreen decide. When the
     * animation is shown, the logo starts after 600 ms. When the fill-phase state arrives, the end
     * animation is scheduled 400 ms later without a subscription or 100 ms later with one. The end
     * animation's finish calls the listener, and the end animation resource also depends on the
     * subscription.
     */
    private void showBrandingScreen(BrandingScreenLifeCycleListener brandingScreenLifeCycleListener,
                                    boolean mode){

        final GurbaniSearchApplication app = (GurbaniSearchApplication)getApplication();

        // On the skip path the listener is called synchronously, so the caller may finish the
        // activity before any view is set up.
        if( !mode && !checkToShowBrandingScreen() ){
            brandingScreenLifeCycleListener.onBrandingScreenShown(this);
            return;
        }

        mAnimatedSvgView = (AnimatedSvgView) findViewById(R.id.animated_svg_view);
        mAnimatedSvgView.setVisibility(View.VISIBLE);

        endAnimation = AnimationUtils.loadAnimation(this,
                notHaveSubscription(app) ? R.anim.hold:R.anim.fade_out);

        // Keeps the last frame of the end animation applied after it finishes.
        endAnimation.setFillAfter(true);

        endAnimationHandler = new Handler();

        final BrandingScreenActivity activity = this;
        endAnimationRunnable = () -> activity.findViewById(R.id.branding_layout)
                .startAnimation(endAnimation);

        endAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                 // Routing waits for the whole end animation, because the listener fires only
                 // here.
                 brandingScreenLifeCycleListener.onBrandingScreenShown(BrandingScreenActivity.this);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Initialize some constants
        mAnimatedSvgView.setGlyphStrings(AndroidLogoPaths.ANDROID_GLYPHS);

        // Each of these arrays has 15 entries, the same length as the trace color arrays below.
        mAnimatedSvgView.setFillPaints(
                new int[]{255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255},
                new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                new int[]{51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51, 51},
                new int[]{153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153, 153}
        );
        int traceColor = Color.argb(255, 0, 0x33, 0x99);
        // One trace color and one residue color are copied into all 15 slots by the loop below.
        int [] traceColors = new int[15];
        int traceResidueColor = Color.argb(50, 183, 142, 07);
        int [] traceResidueColors = new int[15];
        for( int i=0; i < traceColors.length; i++) {
            traceColors[i] = traceColor;
            traceResidueColors[i] = traceResidueColor;
        }
        mAnimatedSvgView.setTraceColors(traceColors);
        mAnimatedSvgView.setTraceResidueColors(traceResidueColors);

        mAnimatedSvgView.setOnStateChangeListener(newState -> {
            // State 3: the fill phase has started.
            if (newState == 3) {

                // Without a subscription the end animation is scheduled 400 ms after the fill
                // starts; with one, 100 ms after.
                int duration = notHaveSubscription(app) ? 400: 100;
                scheduleAnimation(duration);
            }
        });

        // Waits 600 ms before starting. animateLogo resets the view first, so a later resume
        // replays the animation from the beginning.
        mHandler.postDelayed(this::animateLogo, 600);
    }


    /**
     * Resets the preference key Constants.ENABLE_PROMOTIONAL_VIDEO when the app is upgraded
     * from a stored version code below 104.
     */
    final void resetPreferenceKey(){

        // For example, a stored code of 100 and a package code of 110 pass both checks, so the
        // preference is set to false and the app flag is cleared. A stored code of 104 or more, or
        // one equal to the package code, changes nothing. Any exception from the version lookup is
        // caught and ignored, and onCreate goes on.
        try{
            Version version = new Version ( this );
            int storedVersionCode = version.getAppStoredVersionCode();

            if( storedVersionCode < version.getAppPackageVersionCode() ) {
                // Only applies when upgrading from a version code below 104.
                if( storedVersionCode < 104 ) {
                    final GurbaniSearchApplication app = (GurbaniSearchApplication) getApplication();
                    // Both the saved preference and the application's in-memory flag are written,
                    // so the two agree.
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                            .putBoolean(Constants.ENABLE_PROMOTIONAL_VIDEO.getValue(), false).apply();

                    app.setShowPromotionalVideoLocalEnabled(false);
                }
            }
        }
        catch (Exception e) { }
    }


    /**
     * Returns true and records the current time when the splash is due. Without a subscription it
     * is always due. With one, it is due from last time + 7 days + a random share of 14 days,
     * drawn anew on each call. For example, last shown on day 0 with a draw of 0.5 makes it due
     * from day 14. With no stored time, the default of 0 makes it due at once.
     */
    private boolean checkToShowBrandingScreen() {
        final GurbaniSearchApplication app = (GurbaniSearchApplication)getApplication();
        final SharedPreferences sp = app.getSharedPreferences();
        long lastShowTime = sp.getLong("key_branding_screen_shown_time", 0);
        long currentTime = System.currentTimeMillis();
        // Subscribers see the branding screen again after a random interval of 7 to 21 days.
        if( notHaveSubscription(app) ||
                lastShowTime + AlarmManager.INTERVAL_DAY * 7 + (long)(random.nextDouble() *
                        (AlarmManager.INTERVAL_DAY * 14)) <= currentTime ) {
            sp.edit().putLong("key_branding_screen_shown_time", currentTime).apply();
            return true;
        }
        return false;
    }


    private void animateLogo() {
        mAnimatedSvgView.reset();
        mAnimatedSvgView.start();
    }


    /**
     * Removing the pending runnable first keeps only one end animation queued if the fill state is
     * reported more than once; the delay restarts from the latest call.
     */
    final void scheduleAnimation( final int duration ){
        endAnimationHandler.removeCallbacks(endAnimationRunnable);
        endAnimationHandler.postDelayed( endAnimationRunnable, duration );
    }

    /**
     * Builds a message with three link spans: two Play Store pages and the bundled privacy policy.
     * It shows the dialog 50 ms later if the activity is still at least STARTED, and stores it in
     * the holder so the onStop observer can dismiss it.
     */
    private void showPromotionalMessageDialog( MutableObject<AlertDialog> alertDialogHolder){

        final GurbaniSearchApplication app = (GurbaniSearchApplication)getApplication();
        final String DISPLAY_MESSAGE = "Please install Gurmukhi Keyboard from Google Play Store to work with this" +
                " application. Gurmukhi Keyboard natively integrates with Gurbani searcher and automatically toggles to Gurmukhi while working with " +
                "Gurbani Searcher. Do visit Help section to browse through the help videos for deeper understanding of the feature set.\n\n" +
                " Try out the new Application \'G-Wall, The Live Wallpaper With Daily Hukumnana from Sri Darbar Sahib\'. Double tap on screen " +
                "with wallpaper will show the Today\'s Hukumnana from Sri Darbar Sahib and pinch zoom gesture will launch Gurbani " +
                "Searcher.";

        final String READ_ME_DIALOG_TITLE="Read Me!";
        final String NEUTRAL_BUTTON = "Don't Show Again!";
        final String NEGATIVE_BUTTON = "Skip >>";

        Log.d(TAG, "Preparing to show Promo Message");

        final AlertDialog.Builder promotionalMessageDialog = new AlertDialog.Builder(BrandingScreenActivity.this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);

        promotionalMessageDialog.setCancelable(false);
        promotionalMessageDialog.setIcon(R.drawable.app_icon);
        promotionalMessageDialog.setTitle(READ_ME_DIALOG_TITLE);

        String installString = "Please install ";
        String keyBoardApp="Gurmukhi Keyboard";

        // The builder starts as "Please install Gurmukhi Keyboard". The span covers indices 15 to
        // 32, since "Please install " has 15 characters and the app name has 17.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(installString + keyBoardApp);
        int keyboardAppLinkStartIndex = installString.length();
        int keyboardAppLinkEndIndex = keyboardAppLinkStartIndex + keyBoardApp.length();

        ssb.setSpan(new CustomClickableSpan("https://play.google.com/store/apps/details?id=com.inputmethod.gurmukhi",
                (url) -> {
                    // The flag is set before leaving, so the resume after returning goes to the
                    // main activity.
                    launchingPlayStoreDialog=true;
                    openPlayStore("com.inputmethod.gurmukhi");
                }), keyboardAppLinkStartIndex, keyboardAppLinkEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        // DISPLAY_MESSAGE begins with the same 32 characters, so the substring from 32 up to
        // "G-Wall" continues the text right after the linked name.
        ssb.append( DISPLAY_MESSAGE.substring(keyboardAppLinkEndIndex, DISPLAY_MESSAGE.indexOf("G-Wall")));


        String wallPaperApp = "G-Wall";
        // The span bounds are read from the builder's length before and after the append, so they
        // match the appended name exactly.
        int startIndex = ssb.length();
        ssb.append(wallPaperApp);
        int endIndex = ssb.length();

        ssb.setSpan(new CustomClickableSpan("https://play.google.com/store/apps/details?id=com.live.gurbani.wallpaper",
                (url) -> {
                    launchingPlayStoreDialog=true;
                    openPlayStore("com.live.gurbani.wallpaper");
                }), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        // Appends the rest of the message after "G-Wall", so the name appears only once, inside
        // its span.
        ssb.append(DISPLAY_MESSAGE.substring(DISPLAY_MESSAGE.indexOf(wallPaperApp)+wallPaperApp.length()));



        ssb.append("\n\n ");

        // The same variables are reused for the third link, the privacy policy.
        wallPaperApp = "Privacy Policy";
        startIndex = ssb.length();
        ssb.append(wallPaperApp);
        endIndex = ssb.length();

        ssb.setSpan(new CustomClickableSpan("file:///android_asset/privacy-policy-for-gurbani-searcher.html",
                (url) -> {
                    launchingPlayStoreDialog=true;
                    Intent privacyIntent = new Intent( BrandingScreenActivity.this,
                            PrivacyPolicyActivity.class );
                    privacyIntent.putExtra( "com.search.gurbani.ui.TARGET_URL",
                            "file:///android_asset/privacy-policy-for-gurbani-searcher.html");
                    requestPrivacyPolicy.launch( privacyIntent );
                }), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        ssb.append("\n\n");

        final TextView textView = (TextView) BrandingScreenActivity.this.getLayoutInflater()
                .inflate(R.layout.promonational_text_dialog_message_view, null);
        textView.setText(ssb);
        textView.setTextColor(Color.BLACK);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // allow to click links

        promotionalMessageDialog.setView(textView);
        // Skip and Don't Show Again both go to the main activity; Don't Show Again also turns the
        // promotional message off in the application.
        promotionalMessageDialog.setNegativeButton(NEGATIVE_BUTTON, (dialog, which) -> {
            GurbaniMainActivity.launch( BrandingScreenActivity.this );
            BrandingScreenActivity.this.finish();
        });
        promotionalMessageDialog.setNeutralButton(NEUTRAL_BUTTON, (DialogInterface dialog, int which) -> {
            app.setShowPromotionalMessageEnabled(false);
            GurbaniMainActivity.launch( BrandingScreenActivity.this );
            BrandingScreenActivity.this.finish();
        });

        Log.d(TAG, "Is Finishing = " + isFinishing());

        if( !isFinishing() ){
            Log.d(TAG, "Showing Promo Message");
            final BrandingScreenActivity activity = BrandingScreenActivity.this;
            // The 50 ms delay plus the STARTED check keep show() from running once the activity
            // has stopped. If it is skipped, the holder stays empty.
            mHandler.postDelayed( ()-> {
                Log.d(TAG, "LifeCycle State = " + activity.getLifecycle().getCurrentState().name() );
                if( activity.getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.STARTED) ) {
                    alertDialogHolder.setValue( promotionalMessageDialog.show() );
                }
            }, 50L );
        }
    }

    /**
     * Opens the given package in the Play Store app, falling back to the web store page.
     */
    public void openPlayStore(String packageName){

        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));

        // Looks among the activities that can open the market: URI for one from the Play Store
        // package, and pins the intent to it.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(browserIntent,
                0)) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")){
                ActivityInfo activity = info.activityInfo;
                ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                browserIntent.setComponent(name);

                requestOpenPlayStore.launch( browserIntent );
                return;
            }
        }

        // Reached when no such activity is found; the web URL opens in whatever handles it.
        browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        requestOpenPlayStore.launch( browserIntent );
    }


    /**
     * Runs once the splash finishes or is skipped. The activity is passed in so the lambda can
     * launch from it and finish it.
     */
    private interface BrandingScreenLifeCycleListener {
        void onBrandingScreenShown( BrandingScreenActivity brandingScreenActivity  );
    }


    /**
     * A link span that hands its stored URL to the listener on tap. With a null listener it opens
     * PrivacyPolicyActivity with the bundled policy page instead.
     */
    private static class CustomClickableSpan extends ClickableSpan {

        private final String url;  // data handler to provide some values for clicked view
        private final OnClickListener mListener;

        CustomClickableSpan(String value, OnClickListener listener) {
            url = value;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {

            if (mListener != null) {
                // pass clicked object to listener
                mListener.onClick(url);
            }
            else{
                Intent privacyIntent = new Intent( widget.getContext(), PrivacyPolicyActivity.class );
                privacyIntent.putExtra( "com.search.gurbani.ui.TARGET_URL",
                        "file:///android_asset/privacy-policy-for-gurbani-searcher.html");
                widget.getContext().startActivity( privacyIntent );
            }
        }

        public interface OnClickListener {
            void onClick(String url);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity, for example after the process is killed while the
        // Play Store is open, still goes straight to the main activity.
        outState.putBoolean(KEY_LAUNCHING_PLAY_STORE_DIALOG_STATE,launchingPlayStoreDialog );
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        launchingPlayStoreDialog=savedInstanceState
                .getBoolean(KEY_LAUNCHING_PLAY_STORE_DIALOG_STATE);
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * The video id is saved first, so the next launch's enable check reads it even if no dialog is
     * shown. The video dialog takes priority, and the message dialog appears only when the video
     * is off. Every button except Watch Me leads to the main activity; Watch Me starts
     * YoutubePromotionalActivity and leaves this activity running.
     */
    private void showPromotionalDialog( boolean promotionVideoEnabled,
                                        boolean promotionMessageEnabled,
                                        String promotionVideoId,
                                        String promotionVideoDesc ){

        GurbaniSearchApplication app = (GurbaniSearchApplication)getApplication();
        app.getSharedPreferences().edit()
                .putString("pref_branding_screen_last_promotional_video_id", promotionVideoId ).apply();

        MutableObject<AlertDialog> alertDialogHolder = new MutableObject<>();

        if( promotionVideoEnabled ) {
            final String SHOW_VIDEO_DIALOG_TITLE = "Video Launch!";
            final String POSITIVE_BUTTON = "Watch Me!";
            final String NEUTRAL_BUTTON = "Don't Show Again!";
            final String NEGATIVE_BUTTON = "Skip >>";

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            alertDialog.setCancelable(false);

            alertDialog.setIcon(R.drawable.app_icon);
            alertDialog.setTitle(SHOW_VIDEO_DIALOG_TITLE);
            alertDialog.setMessage(ContextUtil.getPromotionalVideoDesc(app));
            alertDialog.setNegativeButton(NEGATIVE_BUTTON, (dialog, which) -> {
                GurbaniMainActivity.launch( BrandingScreenActivity.this );
                BrandingScreenActivity.this.finish();
            });
            alertDialog.setNeutralButton(NEUTRAL_BUTTON, (DialogInterface dialog, int which) -> {
                // Don't Show Again on the video dialog clears the application's local video flag.
                app.setShowPromotionalVideoLocalEnabled(false);
                GurbaniMainActivity.launch( BrandingScreenActivity.this );
                BrandingScreenActivity.this.finish();
                Log.d("Perf Monitor", "Branding Screen Finished @" + new Date( System.currentTimeMillis() ) );
            });

            alertDialog.setPositiveButton(POSITIVE_BUTTON, (dialog, which) -> {
                // Playing the video
                final Intent intent = new Intent(BrandingScreenActivity.this.getApplicationContext(), YoutubePromotionalActivity.class);
                intent.putExtra(YoutubePlayerActivity.INTENT_DATA_CONTENT_TYPE_KEY,
                        YoutubePlayerActivity.VIDEO);
                intent.putExtra(YoutubePlayerActivity.INTENT_DATA_VIDEO_ID_KEY,
                        promotionVideoId);
                // The description extra is added only when it is non-null, and
                // checkAndShowPromotionalContent passes null.
                if( null != promotionVideoDesc ) {
                    intent.putExtra(YoutubePlayerActivity.INTENT_DATA_DESCRIPTION_KEY,
                            promotionVideoDesc);
                }

                requestYoutubePromotionalVideo.launch( intent );
            });

            Log.d(TAG, "Showing Promo Video");
            Log.d(TAG, "Is Finishing = " + isFinishing());

            if( !isFinishing() ){
                final BrandingScreenActivity activity = BrandingScreenActivity.this;
                mHandler.postDelayed( ()-> {
                    Log.d(TAG, "LifeCycle State = " + activity.getLifecycle().getCurrentState().name() );
                    if( activity.getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.STARTED) ) {
                        alertDialogHolder.setValue( alertDialog.show() );
                    }
                }, 50L );
            }
        }
        else if( promotionMessageEnabled ){
            showPromotionalMessageDialog( alertDialogHolder );
        }

        // On stop, whichever dialog the holder has is dismissed. If no dialog was shown, the
        // holder is null and nothing happens.
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStop(LifecycleOwner owner) {
                AlertDialog alertDialog = alertDialogHolder.getValue();
                if(  null != alertDialog && alertDialog.isShowing() ){
                    alertDialog.dismiss();
                }
            }
        });
    }


    @Override
    protected void onPostCreate( Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * The negated subscription check controls how often the splash appears and how long it
     * lingers.
     */
    private boolean notHaveSubscription( GurbaniSearchApplication app ){
        return !app.hasSubscription();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
