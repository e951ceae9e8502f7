/*
 * Builds a mailto SENDTO intent addressed to mailTo, with the app's label in the subject and the
 * given body as its text. It then opens a chooser, so the user picks the email app and sends the
 * report.
 */
package com.search.gurbani.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

/**
 * Hands a report over to the user's email app, addressed and filled in, for the user to send.
 */
public class EmailIntentSender
{
    private final Context mContext;

    public EmailIntentSender(Context context)
    {
        mContext = context;
    }

    public void send(String body, String mailTo)
    {
        final ApplicationInfo appInfo = mContext.getApplicationInfo();
        // The label comes from the package manager. When there is no ApplicationInfo, the package
        // name is used instead.
        final CharSequence appName = appInfo != null ? mContext.getPackageManager().getApplicationLabel(appInfo) : mContext.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailTo, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Crash Report");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK is set on both the intent and the chooser so that the context need not be an
        // activity; starting an activity from a non-activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(intent, "Send crash report via:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
