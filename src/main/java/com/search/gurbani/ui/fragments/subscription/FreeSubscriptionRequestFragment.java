/*
 * Collects a free subscription request and sends it in the background. onCreate registers a
 * document picker whose picks join the attachment lists until their total size would pass the
 * limit, and onViewCreated fills the intro with the features as a bullet list and wires the
 * attach, send and cancel buttons. Sending first checks the required fields, then packs every
 * field, the device id and the attachment URIs into WorkManager input data for SendMainWorker
 * under a network constraint. The work's state is followed on the host's lifecycle owner, which
 * shows sent or failed. The three attachment fields change together, and only in
 * onAttachmentPicked.
 */
package com.search.gurbani.ui.fragments.subscription;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.search.gurbani.Pair;
import com.search.gurbani.license.api.Feature;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.AndroidUUID;

import java.util.ArrayList;
import java.util.List;

/**
 * The form for requesting a free subscription: who asks, how to reach them, why, and optional
 * attachments. Sending hands the request to SendMainWorker, which mails it; the outcome is shown
 * here once the work finishes.
 */
public class FreeSubscriptionRequestFragment extends Fragment {
    /** Launch extra of BuySubscriptionActivity; RETRY_MODE opens the free subscription flow directly. */
    public static final String KEY_RETRY_FREE_SUBSCRIPTION_REQUEST_MODE = "key_retry_free_subscription_request_mode";
    public static final int RETRY_MODE = 1;

    /** Attachments larger than this in total (MB) are refused, so the mail stays sendable. */
    private static final double MAX_ATTACHMENTS_MB = 5.0;

    /**
     * Set in onAttach; used by cancel, by the OK button after a sent request and for the lifecycle
     * the sending work is followed on.
     */
    private OnRequestFreeSubscription mListener = null;
    /**
     * Kept in step with mAttachmentNames: the URI at index i has the name at index i.
     */
    private final List<Uri> mAttachments = new ArrayList<>();
    private final List<String> mAttachmentNames = new ArrayList<>();
    /**
     * Sum in MB of every accepted attachment; a file whose size is unknown adds 0.
     */
    private double mAttachmentsSizeMB = 0;
    private ActivityResultLauncher<String[]> mAttachmentPicker;

    public static FreeSubscriptionRequestFragment newInstance() {
        return new FreeSubscriptionRequestFragment();
    }

    public FreeSubscriptionRequestFragment() {
        super(R.layout.free_subscription_request_fragment_layout);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnRequestFreeSubscription) {
            mListener = (OnRequestFreeSubscription) context;
        } else {
            throw new ClassCastException("Activity must implement fragment callbacks: OnRequestFreeSubscription.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result launchers have to be registered before the fragment is started, so this is done
        // here rather than on a click.
        mAttachmentPicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onAttachmentPicked);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView introText = view.findViewById(R.id.free_subscription_intro);
        // The bullets follow the order of Feature.values().
        String[] featureNames = new String[Feature.values().length];
        for (int i = 0; i < featureNames.length; i++) {
            featureNames[i] = Feature.values()[i].getDisplayName();
        }
        introText.setText(BulletListBuilder.getBulletList(getString(R.string.free_subscription_intro), featureNames));

        view.findViewById(R.id.attach_button).setOnClickListener(v -> mAttachmentPicker.launch(new String[]{"*/*"}));
        Button sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(v -> sendRequest(view));
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.done();
            }
        });
    }

    private void onAttachmentPicked(Uri uri) {
        View view = getView();
        // A null URI means the picker closed without a choice; a missing view means the screen is
        // gone, and in both cases nothing is added.
        if (uri == null || view == null) {
            return;
        }
        Pair<String, Double> fileMeta = ContentResolverUtils.getFileMeta(requireContext().getContentResolver(), uri);
        // An unknown size counts as 0 MB, so such a file never reaches the limit.
        double sizeMB = fileMeta.second != null ? fileMeta.second : 0;
        TextView attachmentsText = view.findViewById(R.id.attachments_text);
        // Example: with 4.2 MB attached, a 1.0 MB file makes 5.2 > 5.0 and is refused with the
        // lists unchanged, while a 0.8 MB file makes exactly 5.0 and is accepted.
        if (mAttachmentsSizeMB + sizeMB > MAX_ATTACHMENTS_MB) {
            attachmentsText.setError(getString(R.string.free_subscription_attachments_too_large));
            return;
        }
        mAttachmentsSizeMB += sizeMB;
        mAttachments.add(uri);
        // Falls back to the URI text when no display name is known.
        mAttachmentNames.add(fileMeta.first != null ? fileMeta.first : uri.toString());
        // Clears an earlier too-large error once a file fits.
        attachmentsText.setError(null);
        attachmentsText.setText(BulletListBuilder.getBulletList(getString(R.string.free_subscription_attachments),
                mAttachmentNames.toArray(new String[0])));
    }

    private static String text(View view, int id) {
        // Trimmed, so a field holding only spaces counts as empty.
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    /**
     * Name, email and the request text are needed; the rest may stay empty.
     */
    private void sendRequest(View view) {
        String requester = text(view, R.id.requester_name);
        String email = text(view, R.id.requester_email);
        String description = text(view, R.id.request_description);
        // All three checks run before returning, so every bad field shows its error at once
        // instead of only the first.
        boolean valid = true;
        if (TextUtils.isEmpty(requester)) {
            ((EditText) view.findViewById(R.id.requester_name)).setError(getString(R.string.free_subscription_required));
            valid = false;
        }
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ((EditText) view.findViewById(R.id.requester_email)).setError(getString(R.string.free_subscription_email_invalid));
            valid = false;
        }
        if (TextUtils.isEmpty(description)) {
            ((EditText) view.findViewById(R.id.request_description)).setError(getString(R.string.free_subscription_required));
            valid = false;
        }
        if (!valid) {
            return;
        }

        // Data holds only simple values, strings and their arrays, so the URIs are passed in their
        // string form, in the order they were picked.
        String[] attachments = new String[mAttachments.size()];
        for (int i = 0; i < attachments.length; i++) {
            attachments[i] = mAttachments.get(i).toString();
        }
        // Optional fields left blank are sent as empty strings.
        Data inputData = new Data.Builder()
                .putString("freeSubscriptionRequestUUID", new AndroidUUID().getAndGenerateIfRequiredUUID(requireContext()))
                .putString("freeSubscriptionRequestRequester", requester)
                .putString("freeSubscriptionRequestAddress", text(view, R.id.requester_address))
                .putString("freeSubscriptionRequestEmail", email)
                .putString("freeSubscriptionRequestPhoneNumber", text(view, R.id.requester_phone))
                .putString("freeSubscriptionRequestDescription", description)
                .putString("freeSubscriptionRequestCountry", text(view, R.id.requester_country))
                .putString("freeSubscriptionRequestCity", text(view, R.id.requester_city))
                .putString("freeSubscriptionRequestState", text(view, R.id.requester_state))
                .putString("freeSubscriptionRequestPinCode", text(view, R.id.requester_pin_code))
                .putStringArray("freeSubscriptionRequestAttachments", attachments)
                .build();
        // The work waits for a connected network, so while offline it stays enqueued and the
        // status keeps showing 'sending'.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendMainWorker.class)
                .setInputData(inputData)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();

        Button sendButton = view.findViewById(R.id.send_button);
        TextView statusText = view.findViewById(R.id.request_status);
        // Disabled so no second request starts while this one runs; re-enabled once the work
        // finishes, whatever the result.
        sendButton.setEnabled(false);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.free_subscription_sending);

        WorkManager workManager = WorkManager.getInstance(requireContext());
        workManager.enqueue(request);
        // Followed on the host's lifecycle owner, so updates can still come after this fragment's
        // view is gone, which the getView check below covers.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(mListener.getLifecycleOwner(), workInfo -> {
            // Only finished states, that is succeeded, failed or cancelled, change the screen.
            if (workInfo == null || !workInfo.getState().isFinished() || getView() == null) {
                return;
            }
            // After success the button becomes OK and ends the flow; any other finished state
            // leaves it as Send so the request can be retried.
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                statusText.setText(R.string.free_subscription_sent);
                sendButton.setText(R.string.ok);
                sendButton.setOnClickListener(v -> mListener.done());
            } else {
                statusText.setText(R.string.free_subscription_send_failed);
            }
            sendButton.setEnabled(true);
        });
    }

    /**
     * Callbacks the host activity must provide: the end of the request flow and the lifecycle to
     * follow the sending work with.
     */
    public interface OnRequestFreeSubscription {
        void done();

        /**
         * The lifecycle that sendRequest follows the sending work on.
         */
        LifecycleOwner getLifecycleOwner();
    }
}
