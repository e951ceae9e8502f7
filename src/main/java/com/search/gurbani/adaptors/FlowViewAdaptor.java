/*
 * Supplies a dashboard list with six fixed rows, each row inflating its own layout and attaching
 * click handlers that open the app's screens through mContext. getView picks the layout from the
 * position, which doubles as the view type. Rows 0, 1, 3, 4 and 5 are wired by private init
 * helpers, while row 2 builds styled English and Gurmukhi notice text and subscribes to the
 * activity's events LiveData. Several buttons first run a Dexter permission check and, on denial,
 * show an AlertDialog that can open the app's system settings page when a permission is
 * permanently denied. Hukumnama and the upcoming-events detail depend on a subscription check, and
 * the export and import handlers come from the constructor.
 */
package com.search.gurbani.adaptors;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.search.gurbani.Constants;
import com.search.gurbani.Font;
import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.license.api.Feature;
import com.search.gurbani.media.player.GurbaniStreamPlayerActivity;
import com.search.gurbani.media.player.GurbaniYouTubeActivity;
import com.search.gurbani.ui.BuySubscriptionActivity;
import com.search.gurbani.ui.FavoritesExpandableListActivity;
import com.search.gurbani.ui.GurbaniReaderActivity;
import com.search.gurbani.ui.GurbaniSearchActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.HelpWebViewActivity;
import com.search.gurbani.ui.HukumnamaDisplayActivity;
import com.search.gurbani.ui.PothiBanisListActivity;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.SehajPaathActivity;
import com.search.gurbani.ui.SettingsActivity;
import com.search.gurbani.ui.SunderGutkaBaniListActivity;
import com.search.gurbani.ui.SunderGutkaHymnsListActivity;
import com.search.gurbani.ui.VerifyInstallActivity;
import com.search.gurbani.ui.calendar.Event;
import com.search.gurbani.ui.calendar.EventsViewModel;
import com.search.gurbani.ui.calendar.MonthActivity;
import com.search.gurbani.util.MenuUtils;
import com.search.gurbani.util.TextViewUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Because getItemViewType returns the position and getViewTypeCount is 6, every row is its own
 * type, so a ListView would only offer a convertView built from the same layout; getView inflates
 * a new view on each call regardless.
 */
public class FlowViewAdaptor extends BaseAdapter {

    /**
     * Obtained once from the context's layout inflater service and used by getView for all six row
     * layouts.
     */
    private final LayoutInflater mInflater;
    /**
     * Used to start every activity, build every dialog and reach the application object; row 2
     * casts it to FragmentActivity, so the adapter has to be given an activity of that type, not
     * an application context.
     */
    final Context mContext;
    /**
     * Supplied by the owner of the list and invoked from the search row's export and import
     * buttons; when one is null, that button gets no click handler from this adapter.
     */
    final View.OnClickListener mExportOnClickListener, mImportOnClickListener;

    /**
     * Takes the listeners as given; either may be null, which initSearchDashboard checks before
     * wiring the buttons.
     */
    public FlowViewAdaptor(Context context, View.OnClickListener exportOnClickListener, View.OnClickListener importOnClickListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mExportOnClickListener = exportOnClickListener;
        mImportOnClickListener = importOnClickListener;
    }

    @Override
    public int getCount() {
        // Fixed at six rows; this must stay in step with getViewTypeCount and with the cases 0 to
        // 5 in getView, so adding a row means changing all three.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // No data objects back the rows, so the item is just the boxed position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Android requires each view type to lie in 0..getViewTypeCount()-1; with positions 0..5
        // and a type count of 6, that holds.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Has to be greater than the largest type returned above, which is 5.
        return 6;
    }


    /**
     * Builds one of six rows from scratch; the position picks both the layout and the init step,
     * and a type outside 0..5 yields null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        switch (getItemViewType(position)) {
            case 0:
                view = mInflater.inflate(R.layout.calendar_dashboard_layout, parent, false);
                initCalendarSettingsHelpDashboard(view);
                break;
            case 1:
                view = mInflater.inflate(R.layout.search_settings_help_dashboard, parent, false);
                initSearchDashboard(view);
                break;
            case 2:
                view = mInflater.inflate(R.layout.main_dashboard_layout, parent, false);

                TextView tv = view.findViewById(R.id.eng_info_text_view);
                TextView tv2 = view.findViewById(R.id.gurmukhi_info_text_view);

                // TextAppearanceSpan takes its size in pixels, so 26sp and 16sp are converted with
                // the display metrics and rounded up; at a scaled density of 2.0, 26sp becomes 52
                // px and 16sp becomes 32 px.
                int largeHeadingSize = (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 26f, mContext.getResources().getDisplayMetrics()));
                int regularSubHeadingSize = (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 16f, mContext.getResources().getDisplayMetrics()));
                String message1 = mContext.getResources().getString(R.string.important_request_eng_heading);
                String subMessage1 = mContext.getResources().getString(R.string.important_request_eng);
                String subMessage2 = mContext.getResources().getString(R.string.important_request_eng_footer);
                int headerLength = message1.length();
                int subMessageLength = subMessage1.length();
                // The text is heading, newline, body, blank line, footer, blank line. For a
                // 10-character heading and a 20-character body, the heading spans 0..9, index 10
                // is the newline, the body spans 11..30 and the footer starts at 33; the span
                // ranges below rely on these offsets.
                SpannableString sp_message = new SpannableString(message1 + "\n" + subMessage1 + "\n\n" + subMessage2 + "\n\n");
                sp_message.setSpan(new ForegroundColorSpan(Color.RED), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Starting at headerLength + 1 skips the newline after the heading, so the gray
                // covers body, footer and trailing newlines while the heading keeps its red.
                sp_message.setSpan(new ForegroundColorSpan(Color.LTGRAY), headerLength + 1, sp_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp_message.setSpan(new StyleSpan(Typeface.BOLD), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Italics cover only the body, [headerLength + 1, headerLength + subMessageLength
                // + 1), which is 11..30 in the example above, leaving the footer upright.
                sp_message.setSpan(new StyleSpan(Typeface.ITALIC), headerLength + 1, (headerLength + subMessageLength + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // AlignmentSpan is a paragraph span, so centering applies to the heading's whole
                // paragraph.
                sp_message.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Normal alignment runs from headerLength + subMessageLength, index 30 in the
                // example, to the end of the text.
                sp_message.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), (headerLength + subMessageLength), sp_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The serif family at the large size goes on the heading only; the rest keeps the
                // TextView's own size and typeface.
                sp_message.setSpan(new TextAppearanceSpan("serif", Typeface.NORMAL, largeHeadingSize, null, null), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(sp_message, TextView.BufferType.SPANNABLE);
                // Runs after setText so it scans the final text and turns web addresses, email
                // addresses, phone numbers and map addresses in it into clickable links.
                Linkify.addLinks(tv, Linkify.ALL);

                // Gurmukhi text is shown with the bundled AmrLipi font
                Font amrlipi = new Font(mContext, "fonts/amrlipi_.ttf");
                amrlipi.setFont(tv2);

                // Same layout as the English block, reusing the variables, but without the
                // trailing blank line.
                message1 = mContext.getResources().getString(R.string.important_request_gurmukhi_heading);
                subMessage1 = mContext.getResources().getString(R.string.important_request_gurmukhi);
                subMessage2 = mContext.getResources().getString(R.string.important_request_gurmukhi_footer);
                headerLength = message1.length();
                subMessageLength = subMessage1.length();
                sp_message = new SpannableString(message1 + "\n" + subMessage1 + "\n\n" + subMessage2);
                // sp_message2 names the same object as sp_message, so every span set below through
                // either name ends up on the one string shown at the end.
                SpannableString sp_message2 = sp_message;
                // The family is null, so the AmrLipi typeface already set on tv2 is kept and only
                // the size changes.
                sp_message2.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, largeHeadingSize, null, null), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp_message.setSpan(new ForegroundColorSpan(Color.RED), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Before KitKat the heading is bolded; from KitKat on, a NORMAL StyleSpan is
                // attached instead, which adds no bold or italic style.
                if (!BackwardsCompatibility.isKitKatOrLater()) {
                    sp_message.setSpan(new StyleSpan(Typeface.BOLD), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sp_message.setSpan(new StyleSpan(Typeface.NORMAL), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sp_message.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, headerLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Gray and, on the next line, 16sp cover everything after the heading's newline,
                // including the footer.
                sp_message.setSpan(new ForegroundColorSpan(Color.LTGRAY), headerLength + 1, sp_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp_message.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, regularSubHeadingSize, null, null), headerLength + 1, sp_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The same KitKat split applies to the body's italics; the range matches the
                // English italics.
                if (!BackwardsCompatibility.isKitKatOrLater()) {
                    sp_message.setSpan(new StyleSpan(Typeface.ITALIC), headerLength + 1, (headerLength + subMessageLength + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sp_message.setSpan(new StyleSpan(Typeface.NORMAL), headerLength + 1, (headerLength + subMessageLength + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                sp_message.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), (headerLength + subMessageLength), sp_message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv2.setText(sp_message2, TextView.BufferType.SPANNABLE);

                // The cast requires the app's Application class to be GurbaniSearchApplication; it
                // is needed for the subscription check inside the observer.
                GurbaniSearchApplication application = (GurbaniSearchApplication) mContext.getApplicationContext();
                LinearLayout eventInfoContainerLayout = view.findViewById(R.id.events_info_container_view);
                // The events block stays hidden until the observer receives a non-empty list.
                eventInfoContainerLayout.setVisibility(View.GONE);
                TextView upcomingEventsLabelView = view.findViewById(R.id.upcoming_events_label_text_view);
                TextView upcomingEvents = eventInfoContainerLayout.findViewById(R.id.upcoming_events_text_view);
                ImageView shoppingCart = eventInfoContainerLayout.findViewById(R.id.buy_subscription_view);

                // ViewModelProvider on the activity returns the activity-scoped EventsViewModel,
                // so every build of this row shares one instance and one LiveData.
                EventsViewModel eventsViewModel = new ViewModelProvider((FragmentActivity) mContext).get(EventsViewModel.class);
                // The observer stays active until the activity is destroyed and is bound to the
                // views inflated in this call; a new observer is registered each time row 2 is
                // built.
                eventsViewModel.getEventsLiveData().observe((FragmentActivity) mContext, events -> {
                    // A null or empty list changes nothing, so the block keeps whatever visibility
                    // it already has.
                    if(events != null && events.size() > 0) {
                        eventInfoContainerLayout.setVisibility(View.VISIBLE);
                        // When the user has a subscription or hasFreeSubscription reports the
                        // calendar feature as free, the events show without the cart icon.
                        if (application.hasSubscription() || GurbaniSearchApplication.hasFreeSubscription(Feature.DASHBOARD_CALENDAR)) {
                            shoppingCart.setVisibility(View.GONE);
                        } else {
                            // Otherwise the label becomes a purchase prompt, the events text is
                            // blurred, and tapping anywhere in the block opens the subscription
                            // screen.
                            upcomingEventsLabelView.setText(R.string.prompt_to_buy_subscription);
                            shoppingCart.setVisibility(View.VISIBLE);
                            TextViewUtils.applyBlurMaskFilter(upcomingEvents, BlurMaskFilter.Blur.NORMAL);
                            eventInfoContainerLayout.setOnClickListener(v -> {
                                launchBuySubscriptionActivity();
                            });
                            // The cart starts fully transparent and three times 100dp to the left
                            // (at density 2.0 that is 200 px times 3, or 600 px), then slides back
                            // to 0 while fading in over 3.5 seconds with a bounce.
                            float pixelMovement = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, application.getResources().getDisplayMetrics());
                            shoppingCart.setImageAlpha(0);
                            shoppingCart.setTranslationX(pixelMovement * -3f);
                            shoppingCart.animate()
                                    .setDuration(3500)
                                    .setInterpolator(new BounceInterpolator())
                                    .translationX(0f).alpha(1.0f);
                        }

                        // Each event becomes its own line: a newline, then the title and location,
                        // ", on ", and the start date in the default locale's medium format. The
                        // span start is taken after the newline so each bullet covers only its
                        // event's line, which leaves the text opening with an empty first line.
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        for(Event event: events) {
                            String subMessage = event.getTitleAndLocation();
                            sb.append("\n");
                            int start = sb.length();
                            sb.append(subMessage).append(", on ").append(dateFormat.format(event.getStartMillis()));
                            // The bullet gap is 6 pixels, and the exclusive-exclusive flags keep
                            // text appended later from joining the bullet.
                            sb.setSpan(new BulletSpan(6), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        upcomingEvents.setText(sb, TextView.BufferType.SPANNABLE);
                    }
                });
                break;
            case 3:
                view = mInflater.inflate(R.layout.bani1_dashboard_layout, parent, false);
                initBani1Dashboard(view);
                break;
            case 4:
                view = mInflater.inflate(R.layout.bani2_dashboard_layout, parent, false);
                initBani2Dashboard(view);
                break;
            case 5:
                view = mInflater.inflate(R.layout.shabad_kosh_dashboard_layout, parent, false);
                initGranth3Dashboard(view);
                break;
            default:
                // Reached only for a type outside 0..5, which the count of 6 keeps the list from
                // asking for.
                view = null;
        }

        return view;
    }

    /**
     * Wires row 0. Only the calendar and live kirtan buttons go through a permission check first;
     * the settings, video, compiled banis and help buttons start their activity directly.
     */
    private void initCalendarSettingsHelpDashboard(View view) {
        Button b1 = view.findViewById(R.id.calendar_button);
        Button b2 = view.findViewById(R.id.live_kirtan_button);
        Button b3, b4, b8;
        b3 = view.findViewById(R.id.settings_button);
        b4 = view.findViewById(R.id.gurbani_tube_button);
        b8 = view.findViewById(R.id.compiled_banis_button);
        Button b5 = view.findViewById(R.id.help_button);

         b1.setOnClickListener(v -> {
             // From API 33 on, posting notifications needs the user's permission
             final Uri uri = Calendar.Events.CONTENT_URI;
            // On grant, the month view opens with an ACTION_VIEW intent carrying the events URI;
            // on denial, a dialog explains why the permission is wanted.
            PermissionListener permissionListener =
                    new PermissionListener() {
                @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri, mContext, MonthActivity.class);
                    mContext.startActivity(i);
                }

                @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle("Permission")
                            .setMessage("Post Notification permission is required to show notifications from Jantri about event/date.")
                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                            .setIcon(R.drawable.app_icon);
                    // When the user has chosen never to be asked again, the button is shaken and
                    // the dialog gains a button to the app's settings page; otherwise the dialog
                    // offers only OK.
                    if (response.isPermanentlyDenied()) {
                        // open device settings when the permission is
                        // denied permanently
                        float pixelMovement = mContext.getResources().getDimension(R.dimen.translationXAnim);
                        // The button jumps right by the translationXAnim dimension and bounces
                        // back to 0 over half a second to draw the eye.
                        b1.setTranslationX(pixelMovement);
                        ViewCompat.animate(b1)
                                .setDuration(500)
                                .setInterpolator(new BounceInterpolator())
                                .translationX(0.0f);

                        // Opens this package's app details page in Settings in its own task;
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack
                        // and the recents list.
                        builder.setNegativeButton(R.string.change_permissions, (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            mContext.startActivity(intent);
                            dialog.dismiss();
                        });
                    }
                    builder.show();
                }

                @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Continuing without showing a rationale lets the system prompt appear
                    // straight away.
                    token.continuePermissionRequest();
                }
            };


            // POST_NOTIFICATIONS exists as a runtime permission only from API 33, so older devices
            // open the month view with no check.
            if(Build.VERSION.SDK_INT >= 33) {
                // Dexter runs against the application context; onSameThread delivers the callbacks
                // on the calling thread, here the UI thread, and request errors are only logged.
                Dexter.withContext(mContext.getApplicationContext())
                        .withPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                        .withListener(permissionListener).onSameThread()
                        .withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                        .check();
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri, mContext, MonthActivity.class);
                mContext.startActivity(intent);
            }
        });

        b2.setOnClickListener(v -> {
            // Opens the player when every requested permission is granted. Otherwise a dialog says
            // why each denied permission is wanted, yet its Proceed button still opens the player,
            // so the player can start without those permissions.
            MultiplePermissionsListener permissionListener =
                new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(mContext, GurbaniStreamPlayerActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            // Stays null until the first recognised denied permission; each later
                            // sentence is appended with a leading space, for example "Record Audio
                            // ... properly. Post Notification ... player."
                            StringBuilder message = null;
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setTitle("Permission")
                                    .setMessage("Read/Write External Storage permission is needed to list all the music links from your device and Record Audio permission is required for Graphic Visualizer to work properly.")
                                    .setPositiveButton(R.string.proceed, (dialog, which) -> {
                                        Intent intent = new Intent(mContext, GurbaniStreamPlayerActivity.class);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    })
                                    .setIcon(R.drawable.app_icon);
                            List<PermissionDeniedResponse> deniedPermissions = report.getDeniedPermissionResponses();
                            for (PermissionDeniedResponse denied : deniedPermissions) {
                                switch (denied.getPermissionName()) {
                                    case Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                        if (message != null) {
                                            message.append(" Write External Storage permission is needed to store the recordings.");
                                        } else {
                                            message = new StringBuilder("Write External Storage permission is needed to store the recordings.");
                                        }
                                    }
                                    case Manifest.permission.READ_EXTERNAL_STORAGE -> {
                                        if (message != null) {
                                            message.append(" Read External Storage permission is needed to list all the music links from your device and store the recordings.");
                                        } else {
                                            message = new StringBuilder("Read External Storage permission is needed to list all the music links from your device and store the recordings.");
                                        }
                                    }
                                    case Manifest.permission.READ_MEDIA_AUDIO -> {
                                        if (message != null) {
                                            message.append(" Read Media Audio permission is needed to list all the music links from your device.");
                                        } else {
                                            message = new StringBuilder("Read Media Audio permission is needed to list all the music links from your device.");
                                        }
                                    }
                                    case Manifest.permission.RECORD_AUDIO -> {
                                        if (message != null) {
                                            message.append(" Record Audio permission is required for Graphic Visualizer to work properly.");
                                        } else {
                                            message = new StringBuilder("Record Audio permission is required for Graphic Visualizer to work properly.");
                                        }
                                    }
                                    case Manifest.permission.POST_NOTIFICATIONS -> {
                                        if (message != null) {
                                            message.append(" Post Notification permission is needed to show notification for Gurbani player.");
                                        } else {
                                            message = new StringBuilder("Post Notification permission is needed to show notification for Gurbani player.");
                                        }
                                    }
                                    // Permission names not listed above add no text.
                                    default -> {
                                        break;
                                    }
                                }
                            }
                            // The joined sentences plus a closing period replace the generic
                            // message set on the builder.
                            builder.setMessage(message + ".");
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // The same shake and settings button as for the calendar button,
                                // triggered when any one of the permissions is permanently denied.
                                float pixelMovement = mContext.getResources().getDimension(R.dimen.translationXAnim);
                                b2.setTranslationX(pixelMovement);
                                ViewCompat.animate(b2)
                                        .setDuration(500)
                                        .setInterpolator(new BounceInterpolator())
                                        .translationX(0.0f);
                                // open device settings when the permission is
                                // denied permanently
                                builder.setNegativeButton(R.string.change_permissions, (dialog, which) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    mContext.startActivity(intent);
                                    dialog.dismiss();
                                });
                            }
                            builder.show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                };

                // RECORD_AUDIO is asked for on every level; from API 33 audio files need
                // READ_MEDIA_AUDIO and notifications need POST_NOTIFICATIONS, while older levels
                // ask for the two external storage permissions instead.
                List<String> perms = new ArrayList<>();
                if(Build.VERSION.SDK_INT >= 33) {
                    perms.add(android.Manifest.permission.RECORD_AUDIO);
                    perms.add(android.Manifest.permission.READ_MEDIA_AUDIO);
                    perms.add(android.Manifest.permission.POST_NOTIFICATIONS);
                }
                else {
                    perms.add(android.Manifest.permission.RECORD_AUDIO);
                    perms.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    perms.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                // One request covers the whole list, and the listener above receives a single
                // combined report.
                Dexter.withContext(mContext.getApplicationContext())
                    .withPermissions(perms)
                    .withListener(permissionListener).onSameThread()
                    .withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                    .check();
        });

        // The remaining buttons of this row need no permission and open their activity directly.
        b3.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, SettingsActivity.class);
            mContext.startActivity(intent);
        });

        b4.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniYouTubeActivity.class);
            mContext.startActivity(intent);
        });

        b8.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PothiBanisListActivity.class);
            mContext.startActivity(intent);
        });

        b5.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, HelpWebViewActivity.class);
            mContext.startActivity(intent);
        });
    }

    /**
     * Wires row 1. Search, favorites and install check open their activity, while export and
     * import call the listeners passed to the constructor, after a storage permission check on
     * levels below Android 10.
     */
    private void initSearchDashboard(View view) {
        Button b1 = view.findViewById(R.id.search_dashboard_button);
        Button b2 = view.findViewById(R.id.favorites_button);
        Button b3 = view.findViewById(R.id.import_favorites_button);
        Button b4 = view.findViewById(R.id.export_favorites_button);
        Button b5 = view.findViewById(R.id.verify_installation_button);

        b1.setOnClickListener( v -> {
            Intent intent = new Intent(mContext, GurbaniSearchActivity.class);
            mContext.startActivity(intent);
        });

        b2.setOnClickListener( v -> {
            Intent intent = new Intent(mContext, FavoritesExpandableListActivity.class);
            mContext.startActivity(intent);
        });

        // Without an export listener the button is left with no click handler from this adapter.
        if(mExportOnClickListener != null) {
            b4.setOnClickListener(v -> {
                PermissionListener permissionListener =
                        new PermissionListener() {
                            @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                                // The clicked button view is passed on unchanged, so the export
                                // listener sees the same View as on a direct click.
                                mExportOnClickListener.onClick(v);
                            }

                            // Denial shows the dialog, with the settings shortcut and the shake
                            // added only for a permanent denial.
                            @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                        .setTitle("Permission")
                                        .setMessage("Read External Storage permission is needed to export the settings to external storage.")
                                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                                        .setIcon(R.drawable.app_icon);
                                if (response.isPermanentlyDenied()) {
                                    // open device settings when the permission is
                                    // denied permanently
                                    float pixelMovement = mContext.getResources().getDimension(R.dimen.translationXAnim);
                                    b4.setTranslationX(pixelMovement);
                                    ViewCompat.animate(b4)
                                            .setDuration(500)
                                            .setInterpolator(new BounceInterpolator())
                                            .translationX(0.0f);

                                    builder.setNegativeButton(R.string.change_permissions, (dialog, which) -> {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    });
                                }
                                builder.show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        };

                // Below API 29 (Q), export asks for WRITE_EXTERNAL_STORAGE, and the listener runs
                // only after it is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Dexter.withContext(mContext.getApplicationContext())
                            .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(permissionListener).onSameThread()
                            .withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                            .check();
                } else {
                    // No storage permission is asked for on Android 10 and later
                    mExportOnClickListener.onClick(v);
                }
            });
        }

        // Without an import listener the button gets no click handler; the if guards only the
        // single statement that follows.
        if(mImportOnClickListener != null)
            b3.setOnClickListener( v -> {
                PermissionListener permissionListener =
                new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        mImportOnClickListener.onClick(v);
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                .setTitle("Permission")
                                .setMessage("Read External Storage permission is needed for importing settings from external storage.")
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                                .setIcon(R.drawable.app_icon);
                        if (response.isPermanentlyDenied()) {
                            // open device settings when the permission is
                            // denied permanently
                            float pixelMovement = mContext.getResources().getDimension(R.dimen.translationXAnim);
                            b3.setTranslationX(pixelMovement);
                            ViewCompat.animate(b3)
                                    .setDuration(500)
                                    .setInterpolator(new BounceInterpolator())
                                    .translationX(0.0f);

                            builder.setNegativeButton(R.string.change_permissions, (dialog, which) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            });
                        }
                        builder.show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                };

                // Below API 29, import asks for READ_EXTERNAL_STORAGE and forwards the click only
                // on grant.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Dexter.withContext(mContext.getApplicationContext())
                            .withPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(permissionListener).onSameThread()
                            .withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                            .check();
                } else {
                    // No storage permission is asked for on Android 10 and later
                    mImportOnClickListener.onClick(v);
                }
            });

        b5.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, VerifyInstallActivity.class);
            mContext.startActivity(intent);
        });

    }

    /**
     * Every method has a default, so an anonymous Callback overrides only what a button needs. A
     * false result from onLongClick leaves the long press unconsumed, so Android also delivers the
     * click when the finger lifts.
     */
    private interface Callback<T extends View> {
        default void onClick(T view) {}

        default boolean onLongClick(T view) {
            return false;
        }

        default boolean onMenuItemClicked(MenuItem item) {
            return false;
        }
    }

    /**
     * Gives a button a popup menu built once from menuId, with icons inserted. A tap runs onClick
     * and then shows the menu, a long press goes to onLongClick, and a chosen item goes to
     * onMenuItemClicked, whose return says whether it was handled.
     */
    private void setupButtonCallbacks(Button button, int menuId, final Callback<Button> buttonCallback) {
        PopupMenu popup = new PopupMenu(button.getContext(), button);
        popup.inflate(menuId);
        MenuUtils.insertMenuItemIcons(button.getContext(), popup);

        // v is the button itself, so the cast holds.
        button.setOnLongClickListener(v -> buttonCallback.onLongClick((Button) v));

        // Dismiss the popup whenever the button is laid out again
        button.getViewTreeObserver().addOnGlobalLayoutListener(
                popup::dismiss
        );

        // One popup object serves every tap on this button; setting the item listener after show
        // still comes before any item can be tapped, and each tap replaces it with an equal one.
        button.setOnClickListener(v -> {
            buttonCallback.onClick((Button) v);
            popup.show();
            popup.setOnMenuItemClickListener(item -> buttonCallback.onMenuItemClicked(item));
        });
    }

    /**
     * Same wiring without a popup, for buttons that act directly on tap.
     */
    private void setupButtonCallbacks(Button button, final Callback<Button> buttonCallback) {
        button.setOnLongClickListener(v -> buttonCallback.onLongClick((Button) v));

        button.setOnClickListener(v -> buttonCallback.onClick((Button) v));
    }

    /**
     * Wires row 3. The SGGS button opens a menu on tap and the reader on long press; the other
     * buttons open the reader, or a Sunder Gutka list, on tap.
     */
    private void initBani1Dashboard(View view) {
        Button b1 = view.findViewById(R.id.sggs_button);
        Button b2 = view.findViewById(R.id.sunder_gutka_button);
        Button b3 = view.findViewById(R.id.gazals_bhai_nand_lalji_button);
        Button b4 = view.findViewById(R.id.vaaran_button);
        Button b5 = view.findViewById(R.id.kabit_bhai_gurdasji_button);
        Button b6 = view.findViewById(R.id.rahitnama_bhai_nand_lalji_button);

        // SGGS overrides only onLongClick and onMenuItemClicked, so a tap just shows the menu,
        // while a long press skips it and opens the reader. Returning true consumes the long press
        // so no tap follows.
        setupButtonCallbacks(b1, R.menu.sggs_dashboard_options_menu, new Callback<>() {
            @Override
            public boolean onLongClick(Button button) {
                Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
                intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SGGS);
                mContext.startActivity(intent);
                return true;
            }

            @Override
            public boolean onMenuItemClicked(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.browse) {
                    Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
                    intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SGGS);
                    mContext.startActivity(intent);
                    return true;
                } else if (id == R.id.sehaj_paaths) {
                    // The Room count arrives asynchronously as LiveData; with no lifecycle owner
                    // at hand it is observed forever, and the observer removes itself on the first
                    // value, so each menu tap starts SehajPaathActivity once.
                    LiveData<Integer> sehajPaathCountLiveData = SehajPaathDatabase.getInstance(mContext).getSehajPaathDao().getSehajPaathsCount();
                    sehajPaathCountLiveData.observeForever(new Observer<>() {
                        @Override
                        public void onChanged(Integer count) {
                            sehajPaathCountLiveData.removeObserver(this);
                            Intent intent = new Intent(mContext, SehajPaathActivity.class);
                            // A null count is treated as zero: show_list is true only when at
                            // least one saved paath exists.
                            intent.putExtra("show_list", count != null && count > 0);
                            mContext.startActivity(intent);
                        }
                    });

                    return true;
                }

                // Returning false for any other item leaves it unhandled.
                return false;
            }
        });

        // A preference on the application picks the compiled-hymns list or the bani list each time
        // the button is tapped.
        setupButtonCallbacks(b2, new Callback<>() {
            @Override
            public void onClick(Button button) {
                GurbaniSearchApplication mApp = (GurbaniSearchApplication) mContext.getApplicationContext();
                Intent intent;
                if (mApp.isSunderGutkaFromCompiledHymns()) {
                    intent = new Intent(mContext, SunderGutkaHymnsListActivity.class);
                } else {
                    intent = new Intent(mContext, SunderGutkaBaniListActivity.class);
                }
                mContext.startActivity(intent);
            }
        });

        setupButtonCallbacks(b3, new Callback<>() {
            @Override
            public void onClick(Button button) {
                Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
                intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI);
                mContext.startActivity(intent);
            }
        });

        setupButtonCallbacks(b4, new Callback<>() {
            @Override
            public void onClick(Button button) {
                Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
                intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.VAARAN);
                mContext.startActivity(intent);
            }
        });

        setupButtonCallbacks(b5, new Callback<>() {
            @Override
            public void onClick(Button button) {
                Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
                intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.KABIT_BHAI_GURDAS_JI);
                mContext.startActivity(intent);
            }
        });

        setupButtonCallbacks(b6, new Callback<>() {
            @Override
            public void onClick(Button button) {
                Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
                intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Wires row 4: each button opens GurbaniReaderActivity with a different ReadableBani under the
     * INTENT_DATA_BANI key, with no permission or subscription check.
     */
    private void initBani2Dashboard(View view) {
        Button b1 = view.findViewById(R.id.zafarnama_button);
        Button b2 = view.findViewById(R.id.sri_dasam_granth_button);
        Button b3 = view.findViewById(R.id.akal_ustat_button);
        Button b4 = view.findViewById(R.id.ganjnama_bhai_nandlalji_button);
        Button b5 = view.findViewById(R.id.tankhanama_bhai_nandlalji_button);
        Button b6 = view.findViewById(R.id.zindageenama_bhai_nandlalji_button);

        b1.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.ZAFARNAMA);
            mContext.startActivity(intent);
        });

        b2.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SRI_DASAM_GRANTH);
            mContext.startActivity(intent);
        });

        b3.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.AKAL_USTAT);
            mContext.startActivity(intent);
        });

        b4.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI);
            mContext.startActivity(intent);
        });

        b6.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI);
            mContext.startActivity(intent);
        });

        b5.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI);
            mContext.startActivity(intent);
        });
    }

    /**
     * Wires row 5: Hukumnama opens only with a subscription or when that feature is free, the
     * Shabad Kosh button opens the reader directly, and the third button always opens the purchase
     * screen.
     */
    private void initGranth3Dashboard(View view) {

        Button b1 = view.findViewById(R.id.hukumnama_button);
        Button b2 = view.findViewById(R.id.shabad_kosh_button);
        Button b3 = view.findViewById(R.id.buy_subscription_button);

        b1.setOnClickListener(v -> {
            GurbaniSearchApplication application = (GurbaniSearchApplication)mContext.getApplicationContext();
            // Users without access are sent to the purchase screen instead of Hukumnama.
            if (application.hasSubscription() || GurbaniSearchApplication.hasFreeSubscription(Feature.HUKUMNAMA)) {
                Intent intent = new Intent(mContext, HukumnamaDisplayActivity.class);
                mContext.startActivity(intent);
            } else {
                launchBuySubscriptionActivity();
            }
        });

        b2.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GurbaniReaderActivity.class);
            intent.putExtra(Constants.INTENT_DATA_BANI.getValue(), GurbaniReaderActivity.ReadableBani.SHABAD_KOSH);
            mContext.startActivity(intent);
        });

        b3.setOnClickListener(v -> {
            launchBuySubscriptionActivity();
        });
    }

    /**
     * Shared by the events block in row 2 and by row 5's Hukumnama and purchase buttons.
     */
    private void launchBuySubscriptionActivity() {
        Intent intent = new Intent(mContext, BuySubscriptionActivity.class);
        mContext.startActivity(intent);
    }
}
