/*
 * Runs as a WorkManager job that mails a free-subscription request and then records it. doWork
 * reads the request fields from its input Data and passes them to send, which builds and sends a
 * mail through GmailClient; only if that returns without throwing is a
 * FreeSubscriptionRequestDetails with status 1 stored on the application object. Any exception
 * sends control to notifyOnFailure, which posts a notification that opens BuySubscriptionActivity.
 * getLargeIcon, calculateSampleSize and getSampledBitmap supply that notification's icon, and
 * createNotificationChannel runs just before it is posted.
 */
package com.search.gurbani.ui.fragments.subscription;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.mail.GmailClient;
import com.search.gurbani.ui.BuySubscriptionActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

public class SendMainWorker extends Worker {

    public SendMainWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        // Missing keys come back as null; send prints null name, phone, address and message as
        // empty strings, while a null UUID prints as "null".
        Data data = getInputData();
        String freeSubscriptionRequestUUID = data.getString("freeSubscriptionRequestUUID");
        String requester = data.getString("freeSubscriptionRequestRequester");
        String address = data.getString("freeSubscriptionRequestAddress");
        String emailAddress = data.getString("freeSubscriptionRequestEmail");
        String phoneNumber = data.getString("freeSubscriptionRequestPhoneNumber");
        String request = data.getString("freeSubscriptionRequestDescription");
        String country = data.getString("freeSubscriptionRequestCountry");
        String city = data.getString("freeSubscriptionRequestCity");
        String state = data.getString("freeSubscriptionRequestState");
        String pinCode = data.getString("freeSubscriptionRequestPinCode");
        String[] attachments = data.getStringArray("freeSubscriptionRequestAttachments");

        try {
            send(freeSubscriptionRequestUUID, requester, emailAddress, address, phoneNumber, request, attachments);

            // The application context must be a GurbaniSearchApplication; if the cast or the
            // record call throws, the mail has already gone out yet the catch still reports
            // failure.
            GurbaniSearchApplication searchApplication = (GurbaniSearchApplication) context;
            // The request text is mailed but not stored, and the request number keeps the
            // Builder's default 0.
            FreeSubscriptionRequestDetails.Builder freeSubscriptionRequestDetailsBuilder = new FreeSubscriptionRequestDetails.Builder();
            freeSubscriptionRequestDetailsBuilder.setRequestStatus(1) // 1 marks the request as sent.
                    .setRequester(requester)
                    .setRequesterAddress(address);
            freeSubscriptionRequestDetailsBuilder.setRequesterPhoneNumber(phoneNumber)
                    .setRequesterEmail(emailAddress);
            freeSubscriptionRequestDetailsBuilder.setRequestTimeStamp(System.currentTimeMillis())
                    .setCountry(country);
            freeSubscriptionRequestDetailsBuilder.setCity(city).setState(state)
                    .setPinCode(pinCode);
            freeSubscriptionRequestDetailsBuilder.setAttachments(attachments);
            searchApplication.freeSubscriptionRequest(freeSubscriptionRequestDetailsBuilder.build());
            return Result.success();
        } catch (Exception e) {
            notifyOnFailure(context);
            return Result.failure();
        }
    }

    private void send(String freeSubscriptionRequestUUID, String requester, String emailAddress, String address, String phoneNumber, String request, String[] attachments) throws Exception {
        GmailClient client = new GmailClient();
        client.setUser("requester@mail.example");
        client.setPass("MAIL_APP_PASSWORD_PLACEHOLDER");
        // Each attachment is a Uri string read through the content resolver; one that cannot be
        // parsed or read is logged and skipped, so the mail still goes without it.
        if (attachments != null) {
            for (String attachment : attachments) {
                try {
                    Uri attachmentUri = Uri.parse(attachment);
                    client.addAttachment(getApplicationContext().getContentResolver(), attachmentUri);
                } catch (Exception e) {
                    Log.i("RequestFreeSubs..", "Unable to attach the file while sending email. ", e);
                }
            }
        }

        // Lines are UUID, Name, then Email and Phone Number on one line separated by a comma, then
        // Address, a blank line and Message.
        String body = "UUID: " + freeSubscriptionRequestUUID + "\n" + "Name: " + (requester != null ? requester : "")
                + "\nEmail: " + (!TextUtils.isEmpty(emailAddress) ? emailAddress : "")
                + ", Phone Number: " + (phoneNumber != null ? phoneNumber : "")
                + "\nAddress: " + (address != null ? address : "")
                + "\n\nMessage: " + (request != null ? request : "") + "\n";
        // An empty or missing requester email falls back to the fixed sender address, and the
        // subject uses the same fallback, so the subject always shows a non-empty address.
        client.setFrom(!TextUtils.isEmpty(emailAddress) ? emailAddress : "nowhere@mail.example");
        client.setBody(body);
        client.setTo(new String[]{"support@mail.example"});
        // subject
        String subject =
                "Request for Free Subscription - [" +
                        (requester != null ? requester : "") + ", " +
                        (!TextUtils.isEmpty(emailAddress) ? emailAddress : "nowhere@mail.example") + "]";
        client.setSubject(subject);
        client.send();
    }

    private void notifyOnFailure(Context context) {
        // Only the first bitmap of the pair is used; if it is null, the full resource is decoded
        // instead.
        Pair<Bitmap, Bitmap> bitmapPair = getLargeIcon(context, R.drawable.splashscreen1);
        Bitmap bitmap;
        if (bitmapPair.first != null) {
            bitmap = bitmapPair.first;
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.splashscreen1);
        }

        // From Android S, PendingIntents must declare mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_UPDATE_CURRENT lets a later request for a matching intent replace the
        // extras.
        int pendingIntentFlags = BackwardsCompatibility.isSOrLater() ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;

        // The channel id here must match the one createNotificationChannel creates before posting.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "FREE_SUBSCRIPTION")
                .setSmallIcon(R.mipmap.app_stat_icon)
                .setColor(ContextCompat.getColor(context, R.color.holo_orange_dark_bright))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name) + " Free Subscription Request")
                .setContentText(context.getString(R.string.notification_free_subscription))
                .setLargeIcon(bitmap)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        Intent.makeMainActivity(new ComponentName(context,
                                BuySubscriptionActivity.class)), pendingIntentFlags));
        notifBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle("Free Subscription Request")
                .setSummaryText(context.getString(R.string.notification_free_subscription))
                .bigText("Please click here to re-send a free subscription request. The earlier request failed to process."));

        // This intent carries the retry-mode extra. Extras are not part of PendingIntent matching,
        // so the getActivity call below, with the same component, request code 0 and
        // FLAG_UPDATE_CURRENT, yields the main notification's PendingIntent and replaces its
        // extras, meaning a tap on either version opens in retry mode.
        Intent activityIntent = Intent.makeMainActivity(new ComponentName(context,
                BuySubscriptionActivity.class));
        activityIntent.putExtra(FreeSubscriptionRequestFragment.KEY_RETRY_FREE_SUBSCRIPTION_REQUEST_MODE,
                FreeSubscriptionRequestFragment.RETRY_MODE);

        notifBuilder.setPublicVersion(
                new NotificationCompat.Builder(context, "FREE_SUBSCRIPTION")
                        .setSmallIcon(R.mipmap.app_stat_icon)
                        .setColor(ContextCompat.getColor(context, R.color.holo_orange_dark_bright))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setContentTitle(context.getString(R.string.app_name) + " Free Subscription Request")
                        .setContentText(context.getString(R.string.notification_free_subscription))
                        .setChannelId("FREE_SUBSCRIPTION")
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .setContentIntent(
                                PendingIntent.getActivity(context, 0, activityIntent, pendingIntentFlags)
                        ).build()
        );

        // From API 33, posting needs the POST_NOTIFICATIONS runtime permission; without it the
        // failure goes unreported and the method returns quietly.
        if(Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            createNotificationChannel(notificationManager,
                    "FREE_SUBSCRIPTION",
                    "Free Subscription",
                    "Messages related to free subscription requests.",
                    NotificationManagerCompat.IMPORTANCE_DEFAULT,
                    true,
                    Color.CYAN);
            // The fixed tag and id mean each new failure replaces the previous notification
            // instead of stacking.
            notificationManager.notify("Free_Subscription Notification", 1937, notifBuilder.build());
        }
    }

    /**
     * Crops from the top-left corner to the rect size divided by the sample size, but only when
     * options carry an inBitmap whose size times the sample size differs from the rect; otherwise
     * the input comes back unchanged. Example: a 200×200 rect, sample size 2 and a 64×64 inBitmap
     * give 128, not 200, so a 100×100 crop is made.
     */
    public static Bitmap getSampledBitmap(Bitmap bitmap,
                                          Rect rect,
                                          BitmapFactory.Options options) {
        int sampleSize = Math.max(1, (options != null ? options.inSampleSize : 1));
        int widthToDecode = -1;
        int heightToDecode = -1;
        if (options != null) {
            if (options.inBitmap != null) {
                widthToDecode = options.inBitmap.getWidth() * sampleSize;
                heightToDecode = options.inBitmap.getHeight() * sampleSize;
            }
        }
        if (options != null && options.inBitmap != null
                && (rect.width() != widthToDecode || rect.height() != heightToDecode)) {
            Bitmap sampledBitmap = Bitmap.createBitmap(
                    bitmap,
                    0, 0, rect.width()/sampleSize, rect.height()/sampleSize);
            // The source is recycled only when it is neither the reuse bitmap nor the object
            // createBitmap returned, since createBitmap may hand back the source itself.
            if (bitmap != options.inBitmap && bitmap != sampledBitmap) {
                bitmap.recycle();
            }
            bitmap = sampledBitmap;
        }

        return bitmap;
    }

    /**
     * Doubles the sample size while halving once more would still leave more than targetSize. For
     * 1000 and 128, 500 and 250 exceed 128 but 125 does not, so it returns 4; for 1000 and 400, it
     * returns 2; anything up to twice the target returns 1.
     */
    public static int calculateSampleSize(int originalSize, int targetSize) {
        int sampleSize = 1;
        while (originalSize / (sampleSize << 1) > targetSize) {
            sampleSize <<= 1;
        }

        return sampleSize;
    }

    /**
     * Returns null for both bitmaps when the resource cannot be decoded. Otherwise it computes a
     * centred square crop, so a 300×200 image gets offset 50 and rect (50,0,250,200), and sample
     * sizes from the height against the system large-icon height and against 400.
     */
    public static Pair<Bitmap, Bitmap> getLargeIcon(Context context, int resourceId) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Bitmap largeIcon = null;
        Bitmap largeIconForLowDisplay = null;

        if (originalBitmap != null) {
            Rect rect = new Rect();

            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            if (width > height) {
                int offset = (width - height) / 2;
                rect.set(offset, 0, offset + height, height);
            } else {
                int offset = (height - width) / 2;
                rect.set(0, offset, width, offset + width);
            }

            // These options never get an inBitmap, so getSampledBitmap returns originalBitmap
            // unchanged and both elements of the pair are that same bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(height,
                    context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));

            largeIcon = getSampledBitmap(originalBitmap, rect, options);

            if (largeIcon != null) {
                options.inSampleSize = calculateSampleSize(height, 400);
                largeIconForLowDisplay = getSampledBitmap(originalBitmap, rect, options);
            }

            return new Pair<>(largeIcon, largeIconForLowDisplay);
        } else {
            return new Pair<>(largeIcon, largeIconForLowDisplay);
        }
    }

    /**
     * Does nothing for a null manager. A channel is created only when none exists for the id, with
     * private lock-screen visibility, so this can run before every post without duplicating the
     * channel.
     */
    public static void createNotificationChannel(NotificationManagerCompat notificationManager,
                                                 String notificationChannelId,
                                                 String notificationChannelName,
                                                 String notificationChannelDescription,
                                                 int notificationImportance,
                                                 boolean notificationChannelEnableLights,
                                                 int notificationChannelLightColor) {
        if (notificationManager != null) {
            NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);
            if (channel == null) {
                channel = new NotificationChannel(notificationChannelId,
                        notificationChannelName,
                        notificationImportance);
                channel.setDescription(notificationChannelDescription);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channel);
            }
            // set the properties to the channel
            channel.enableLights(notificationChannelEnableLights);
            channel.setLightColor(notificationChannelLightColor);
            channel.setImportance(notificationImportance);
        }
    }


}
