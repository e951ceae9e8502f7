/*
 * Shows a one-screen report of which runtime permissions the app holds and lets the user fix the
 * missing ones. onStart checks each permission that applies to the running API level and writes a
 * coloured line for each one into the summary TextView. It then shows up to two buttons: one opens
 * the system exact-alarm settings, and the other asks for the remaining permissions through Dexter
 * or, when none are missing, finishes the activity. getPermissionsToCheck supplies the request
 * list, and the listener from getPermissionMultiListener redraws the summary from Dexter's report.
 * The exact-alarm result is computed once per onStart and passed into that listener by value.
 */
package com.search.gurbani.ui;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.search.gurbani.compatibility.BackwardsCompatibility;

import java.util.ArrayList;
import java.util.List;

public class VerifyInstallActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible, so the screen does not time out
        // while the user reads the report.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.verify_installation_layout);
    }

    /**
     * Appends actualText and attaches every style in the array to exactly the appended range, so
     * one piece of text can be both coloured and italic. SPAN_EXCLUSIVE_EXCLUSIVE keeps later
     * appends from inheriting the styles: with builder length 30 and text "denied!" the spans
     * cover 30 to 37, and the newline appended next at 37 stays plain.
     */
    private void setSpan(SpannableStringBuilder builder, CharacterStyle[] charSequences, String actualText) {
        int start = builder.length();
        builder.append(actualText);
        for(CharacterStyle charSequence : charSequences)
            builder.setSpan(charSequence, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Single-style form of the method above, with the same start and end computation and one span
     * over the appended text.
     */
    private void setSpan(SpannableStringBuilder builder, CharacterStyle charSequence, String actualText) {
        int start = builder.length();
        builder.append(actualText);
        builder.setSpan(charSequence, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onStart() {
        // Runs on every onStart rather than in onCreate, so coming back from the exact-alarm or
        // app-details settings screens re-checks everything and rebuilds the summary.
        super.onStart();
        boolean exactAlarmPermissionGranted = true;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        TextView summary = findViewById(R.id.summary_view);
        Button exactAlarmButton = findViewById(R.id.request_exact_alarm_button);
        Button otherPermissionButton = findViewById(R.id.request_other_permissions_button);
        // Both buttons start hidden and are shown only by the visibility logic at the end of this
        // method.
        exactAlarmButton.setVisibility(View.GONE);
        otherPermissionButton.setVisibility(View.GONE);
        builder.append("Platform API level is ").append(String.valueOf(Build.VERSION.SDK_INT)).append("\n\n");
        // Flags start as true for permissions that apply only to some API levels, so a permission
        // that is not checked on this device never counts as missing; RECORD_AUDIO is checked on
        // every level and is always assigned below.
        boolean recordAudioPermissionGranted = false;
        boolean postNotificationPermissionGranted = true;
        boolean readAudioPermissionGranted = true;
        boolean readStoragePermissionGranted = true;
        boolean writeStoragePermissionGranted = true;
        if(BackwardsCompatibility.isSOrLater()) {
            builder.append("Checking Exact Alarm Permission...   ");
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // A missing AlarmManager is treated the same as a refused exact-alarm permission.
            exactAlarmPermissionGranted = alarmManager != null && alarmManager.canScheduleExactAlarms();
            // The click handler is attached even when the permission is granted, and the button's
            // visibility decides whether it can be reached. The intent opens the system
            // exact-alarm screen for this package through the package: URI, and NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep that settings screen out of the history stack and the
            // recent-apps list once the user leaves it.
            exactAlarmButton.setOnClickListener(view -> {
                Intent exactAlarmIntent = new Intent();
                exactAlarmIntent.setData(Uri.parse("package:" + getPackageName()));
                exactAlarmIntent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                exactAlarmIntent.addCategory(Intent.CATEGORY_DEFAULT);
                exactAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                exactAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                exactAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                startActivity(exactAlarmIntent);
            });
            if(!exactAlarmPermissionGranted){
                exactAlarmButton.setVisibility(View.VISIBLE);
                setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                builder.append("\n");
                setSpan(builder, new CharacterStyle[]{
                                new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                        },
                        "  --Exact Alarm Permission is required to ensure the Jantri events are triggered at right time. Without this permission the events will be reported late.");
                builder.append("\n").append("\n");
            }else{
                exactAlarmButton.setVisibility(View.GONE);
                setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                builder.append("\n").append("\n");
            }
        }
        // Storage permissions are checked only below Android Q, matching the request list in
        // getPermissionsToCheck; any result other than PERMISSION_DENIED is reported as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                builder.append("Checking " + Manifest.permission.READ_EXTERNAL_STORAGE + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                builder.append("\n");
                setSpan(builder, new CharacterStyle[]{
                                new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                        },
                        "  --Read External Storage permission is needed to list all the music links from your device and store the recordings.");
                builder.append("\n").append("\n");
                readStoragePermissionGranted = false;
            }else{
                builder.append("Checking " + Manifest.permission.READ_EXTERNAL_STORAGE + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                builder.append("\n").append("\n");
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                builder.append("Checking " + Manifest.permission.WRITE_EXTERNAL_STORAGE + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                builder.append("\n");
                setSpan(builder, new CharacterStyle[]{
                                new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                        },
                        "  --Write External Storage permission is needed to store the recordings.");
                builder.append("\n").append("\n");
                writeStoragePermissionGranted = false;
            }else{
                builder.append("Checking " + Manifest.permission.WRITE_EXTERNAL_STORAGE + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                builder.append("\n").append("\n");
            }
        }
        // READ_MEDIA_AUDIO and POST_NOTIFICATIONS are checked only from TIRAMISU on. This range
        // does not overlap the below-Q range above, so a device sees either the storage pair, this
        // pair, or neither.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_DENIED) {
                builder.append("Checking " + Manifest.permission.READ_MEDIA_AUDIO + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                builder.append("\n");
                setSpan(builder, new CharacterStyle[]{
                                new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                        },
                        "  --Read Media Audio permission is needed to list all the music links from your " +
                                "device.");
                builder.append("\n").append("\n");
                readAudioPermissionGranted = false;
            } else {
                builder.append("Checking " + Manifest.permission.READ_MEDIA_AUDIO + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                builder.append("\n").append("\n");
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                builder.append("Checking " + Manifest.permission.POST_NOTIFICATIONS + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                builder.append("\n");
                setSpan(builder, new CharacterStyle[]{
                                new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                        },
                        "  --Post Notification permission is needed to show notification " +
                                "from Jantri, Gurbani player etc.");
                builder.append("\n").append("\n");
                postNotificationPermissionGranted = false;
            }else{
                builder.append("Checking " + Manifest.permission.POST_NOTIFICATIONS + "...   ");
                setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                builder.append("\n").append("\n");
            }
        }
        // Checked on every API level, which is why getPermissionsToCheck always ends with
        // RECORD_AUDIO.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            builder.append("Checking " + Manifest.permission.RECORD_AUDIO + "...   ");
            setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
            builder.append("\n");
            setSpan(builder, new CharacterStyle[]{
                            new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                    },
                    "  --Record Audio permission is required for Graphic Visualizer to " +
                    "work properly, which works by sampling the audio from input" +
                            " stream.");
            builder.append("\n").append("\n");
            recordAudioPermissionGranted = false;
        }else{
            builder.append("Checking " + Manifest.permission.RECORD_AUDIO + "...   ");
            setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
            builder.append("\n").append("\n");
            recordAudioPermissionGranted = true;
        }
        builder.append("Done!\n");

        // BufferType.SPANNABLE keeps the colour and italic spans in the displayed text.
        summary.setText(builder, TextView.BufferType.SPANNABLE);
        // True when any permission checked above is missing. The exact-alarm permission is left
        // out because it is handled through its own settings button instead.
        final boolean request_other_permissions = !postNotificationPermissionGranted || !recordAudioPermissionGranted
                || !readAudioPermissionGranted || !readStoragePermissionGranted || !writeStoragePermissionGranted;
        if(request_other_permissions) {
            // The listener is created once per onStart and captures the current
            // exactAlarmPermissionGranted value, so the redrawn summary shows the exact-alarm
            // state as of this check, not as of the click.
            MultiplePermissionsListener multiplePermissionsListener = getPermissionMultiListener(summary,
                    exactAlarmPermissionGranted, otherPermissionButton);
            otherPermissionButton.setOnClickListener(view -> {
                // Dexter is asked for the full list for this API level, including permissions
                // already held, so the report it returns covers every line the summary must
                // redraw. onSameThread delivers the listener callbacks on the clicking thread,
                // which lets the listener update views directly; errors are only logged.
                List<String> permissionList = getPermissionsToCheck();
                if(permissionList.size() > 0) {
                    Dexter.withContext(getApplicationContext())
                            .withPermissions(permissionList)
                            .withListener(multiplePermissionsListener)
                            .onSameThread()
                            .withErrorListener(error -> Log.e("Dexter", "There was an error: " + error.toString()))
                            .check();
                }
            });
        }else {
            // No runtime permission is missing, so the second button becomes an OK button that
            // closes the screen.
            otherPermissionButton.setText(R.string.ok);
            otherPermissionButton.setOnClickListener(view -> finish());
        }
        // If exact alarm is denied, its button is shown, and the second button is shown only when
        // runtime permissions are also missing. If exact alarm is granted, which is always the
        // case when isSOrLater() is false because the flag stays true, that button is hidden and
        // the second one is always shown, either to request permissions or as OK.
        if(!exactAlarmPermissionGranted) {
            exactAlarmButton.setVisibility(View.VISIBLE);
            if(request_other_permissions){
                otherPermissionButton.setVisibility(View.VISIBLE);
            }else{
                otherPermissionButton.setVisibility(View.GONE);
            }
        }else {
            exactAlarmButton.setVisibility(View.GONE);
            otherPermissionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the runtime request list with the same API-level rules as the checks in onStart. It
     * has 3 entries below Q (two storage permissions plus RECORD_AUDIO), 1 entry from Q up to but
     * not including TIRAMISU, and 3 entries from TIRAMISU on. It is never empty, since
     * RECORD_AUDIO is always added last.
     */
    private List<String> getPermissionsToCheck(){
        List<String> permissionList = new ArrayList<>();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
        }
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        return permissionList;
    }

    /**
     * Returns a Dexter listener that replaces the summary with the result of a request and
     * reconfigures otherPermissionButton. summary and otherPermissionButton are the views from the
     * onStart that created it, and exactAlarmPermissionGranted is that onStart's snapshot.
     */
    private MultiplePermissionsListener getPermissionMultiListener(TextView summary, boolean exactAlarmPermissionGranted, Button otherPermissionButton){
        return new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("Platform API level is ").append(String.valueOf(Build.VERSION.SDK_INT)).append("\n\n");
                if(BackwardsCompatibility.isSOrLater()) {
                    // The exact-alarm line is rebuilt from the captured flag rather than queried
                    // again, because that permission was not part of the Dexter request.
                    builder.append("Checking Exact Alarm Permission...   ");
                    if (exactAlarmPermissionGranted) {
                        setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                        builder.append("\n").append("\n");
                    } else {
                        setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                        builder.append("\n");
                        setSpan(builder, new CharacterStyle[]{
                                        new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                                },
                                "  --Exact Alarm Permission is required to ensure the Jantri events are triggered at right time. Without this permission the events will be reported late.");
                        builder.append("\n").append("\n");
                    }
                }
                // Granted permissions are listed first and denied ones after, so the line order
                // can differ from the order onStart uses.
                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                    builder.append("Checking ").append(response.getPermissionName()).append("...   ");
                    setSpan(builder, new ForegroundColorSpan(Color.GREEN), "granted!");
                    builder.append("\n").append("\n");
                }
                for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                    builder.append("Checking ").append(response.getPermissionName()).append("...   ");
                    setSpan(builder, new ForegroundColorSpan(Color.RED), "denied!");
                    builder.append("\n");
                    // Each denied permission gets the same explanation text that onStart shows; a
                    // name not matched by any case gets only its denied line.
                    switch (response.getPermissionName()) {
                        case Manifest.permission.RECORD_AUDIO:
                            setSpan(builder, new CharacterStyle[]{
                                            new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                                    },
                                    "  --Record Audio permission is required for Graphic Visualizer to " +
                                            "work properly, which works by sampling the audio from input" +
                                            " stream.");
                            builder.append("\n").append("\n");
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            setSpan(builder, new CharacterStyle[]{
                                            new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                                    },
                                    "  --Read External Storage permission is needed to list all the music links from your device and store the recordings.");
                            builder.append("\n").append("\n");
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            setSpan(builder, new CharacterStyle[]{
                                            new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                                    },
                                    "  --Write External Storage permission is needed to store the recordings.");
                            builder.append("\n").append("\n");
                            break;
                        case Manifest.permission.POST_NOTIFICATIONS:
                            setSpan(builder, new CharacterStyle[]{
                                            new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                                    },
                                    "  --Post Notification permission is needed to show notification from Jantri, Gurbani player etc.");
                            builder.append("\n").append("\n");
                            break;
                        case Manifest.permission.READ_MEDIA_AUDIO:
                            setSpan(builder, new CharacterStyle[]{
                                            new ForegroundColorSpan(Color.YELLOW), new StyleSpan(Typeface.ITALIC)
                                    },
                                    "  --Read Media Audio permission is needed to list all the music links from your device.");
                            builder.append("\n").append("\n");
                            break;
                    }
                }
                builder.append("Done!\n");
                summary.setText(builder, TextView.BufferType.SPANNABLE);

                // While anything is denied, the button stays visible and keeps its request click
                // handler, so tapping it asks again.
                if(report.getDeniedPermissionResponses().size() > 0) {
                    otherPermissionButton.setVisibility(View.VISIBLE);
                    // A permanently denied permission gets no system dialog on a new request, so
                    // the app's details page in system settings is opened for the user to grant it
                    // by hand. The summary is rebuilt by onStart when this screen becomes visible
                    // again.
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        Intent appDetailsSettingsIntent = new Intent();
                        appDetailsSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailsSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        appDetailsSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                        appDetailsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appDetailsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        appDetailsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(appDetailsSettingsIntent);
                    }
                }else{
                    // With everything granted the button turns into OK. It is hidden when the
                    // exact-alarm permission is still missing, which leaves only the exact-alarm
                    // button on screen.
                    if(!exactAlarmPermissionGranted)
                        otherPermissionButton.setVisibility(View.GONE);
                    otherPermissionButton.setText(R.string.ok);
                    otherPermissionButton.setOnClickListener(view -> finish());
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues the request straight away without showing an explanation first; the
                // summary text already gives the reason for each permission.
                token.continuePermissionRequest();
            }
        };
    }
}
