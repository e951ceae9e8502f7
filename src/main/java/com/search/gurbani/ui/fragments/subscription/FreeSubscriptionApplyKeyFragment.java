/*
 * Either shows the current free-subscription entitlement or offers a form for entering a product
 * key. A key is checked with GurbaniSearcherProductKeyValidator, and a good key is stored in the
 * application. Outcomes go to the host activity through OnKeyValidateListener, which onAttach
 * requires the context to implement. The notice text comes from getEntitlementMessage, which
 * generateMessage reuses for granted keys.
 */
package com.search.gurbani.ui.fragments.subscription;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.search.gurbani.license.api.Feature;
import com.search.gurbani.license.api.ProductKeyState;
import com.search.gurbani.license.verify.GurbaniSearcherProductKeyValidator;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.TextWatcherAdapter;
import com.search.gurbani.views.tabviewmenu.ResourcesCompat;

public class FreeSubscriptionApplyKeyFragment extends Fragment {
    public static FreeSubscriptionApplyKeyFragment newInstance() {
        return new FreeSubscriptionApplyKeyFragment();
    }

    /**
     * Set in onAttach; every callback checks it for null before use.
     */
    private OnKeyValidateListener mListener = null;

    public FreeSubscriptionApplyKeyFragment() {
        // Passing the layout id lets Fragment inflate the view itself, so no onCreateView is
        // needed and the views are looked up in onViewCreated.
        super(R.layout.free_subscription_apply_key_fragment_layout);
    }

    private FreeSubscriptionApplyKeyFragment(int layoutResourceId) {
        super(layoutResourceId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that does not implement the listener fails immediately with
        // ClassCastException, rather than having its callbacks dropped.
        if (context instanceof OnKeyValidateListener) {
            mListener = (OnKeyValidateListener) context;
        } else {

            throw new ClassCastException("Activity must implement fragment callbacks: OnKeyValidateListener.");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EditText keyText = view.findViewById(R.id.keyText);
        TextView confirmationNotice = view.findViewById(R.id.confirmation_notice);
        Button okButton = view.findViewById(R.id.ok_button);
        Button validateButton = view.findViewById(R.id.validate_button);
        Button newRequestButton = view.findViewById(R.id.new_request_button);
        TextView productKeyLabel = view.findViewById(R.id.product_key_label);
        GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) requireContext().getApplicationContext();
        FreeSubscriptionDetails freeSubscriptionDetails = gurbaniSearchApplication.getFreeSubscriptionDetails();
        // The new-request button starts hidden and appears only after a key fails validation.
        newRequestButton.setEnabled(false);
        newRequestButton.setVisibility(View.GONE);
        // An entitlement still inside its validity period hides key entry entirely and labels the
        // dismiss button OK. Otherwise the form is shown and the button reads Cancel.
        if (freeSubscriptionDetails.isEntitlementWithinValidityPeriod()) {
            productKeyLabel.setVisibility(View.GONE);
            keyText.setEnabled(false);
            keyText.setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
            confirmationNotice.setVisibility(View.VISIBLE);
            confirmationNotice.setText(getEntitlementMessage(freeSubscriptionDetails));
            okButton.setText(R.string.ok);
        } else {
            productKeyLabel.setVisibility(View.VISIBLE);
            keyText.setVisibility(View.VISIBLE);
            keyText.setEnabled(true);
            validateButton.setVisibility(View.VISIBLE);
            // Validate stays disabled while the key field is empty, both here and through the text
            // watcher below.
            validateButton.setEnabled(!TextUtils.isEmpty(keyText.getText()));
            confirmationNotice.setVisibility(View.GONE);
            okButton.setText(R.string.cancel);
        }
        keyText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Editing the key hides the previous result, so a stale message never sits beside
                // new input.
                confirmationNotice.setVisibility(View.GONE);
                validateButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        validateButton.setOnClickListener(v -> {
            String key = keyText.getText().toString();
            GurbaniSearcherProductKeyValidator validator = new GurbaniSearcherProductKeyValidator();
            ProductKeyState validatedKeyState = validator.verifyProductKey(key);
            // Only KEY_GOOD marks the details as granted. Features and timestamp are copied from
            // whatever state is returned, but generateMessage shows them only for a granted key.
            FreeSubscriptionDetails validatedSubscriptionDetails = new FreeSubscriptionDetails(ProductKeyState.KEY_GOOD == validatedKeyState, validatedKeyState.getFeatures(), validatedKeyState.getTimestamp());
            confirmationNotice.setText(generateMessage(validatedSubscriptionDetails));
            confirmationNotice.setVisibility(View.VISIBLE);
            okButton.setText(R.string.ok);
            if (ProductKeyState.KEY_GOOD == validatedKeyState) {
                // The green border is set first. It is replaced by red below when the good key is
                // already outside its validity period.
                confirmationNotice.setBackground(ResourcesCompat.getDrawable(requireContext(), R.drawable.rounded_border_green));
                newRequestButton.setEnabled(false);
                newRequestButton.setVisibility(View.GONE);
                keyText.setEnabled(false);
                // Stores the entitlement and records request status 2 before notifying the
                // listener, so the listener sees the updated application state.
                gurbaniSearchApplication.entitleFreeSubscription(validatedSubscriptionDetails);
                gurbaniSearchApplication.changeFreeSubscriptionRequestStatus(2);
                validateButton.setVisibility(View.GONE);
                productKeyLabel.setVisibility(View.GONE);
                keyText.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onValidate(true);
                }
                // A valid but expired key is still stored and still reported as success; only the
                // border colour differs.
                if (!validatedSubscriptionDetails.isEntitlementWithinValidityPeriod()) {
                    confirmationNotice.setBackground(ResourcesCompat.getDrawable(requireContext(), R.drawable.rounded_border_red));
                }

            } else {
                // On a bad key the field stays editable and the new-request button appears, so the
                // user can retry or ask for another key.
                confirmationNotice.setBackground(ResourcesCompat.getDrawable(requireContext(), R.drawable.rounded_border_red));
                newRequestButton.setVisibility(View.VISIBLE);
                newRequestButton.setEnabled(true);
                keyText.setEnabled(true);
                if (mListener != null) {
                    mListener.onValidate(false);
                }
            }
        });
        okButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onOk();
            }
        });
        newRequestButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNewRequest();
            }
        });
    }

    /**
     * Returns the entitlement text for granted details and a fixed invalid-key text otherwise.
     */
    private String generateMessage(FreeSubscriptionDetails freeSubscriptionDetails) {
        String message;
        if (freeSubscriptionDetails.isEntitlementGranted()) {
            message = getEntitlementMessage(freeSubscriptionDetails);
        } else {
            message = "Invalid key!\nPlease enter a valid key or request a new key for approval.";
        }
        return message;
    }

    /**
     * Chooses a headline by checking validity first, then grant, then falling back to invalid. It
     * then appends the features as a comma-separated list, so features A and B give "Entitled
     * Features: A, B". A null or empty array adds nothing.
     */
    private static String getEntitlementMessage(FreeSubscriptionDetails freeSubscriptionDetails) {
        StringBuilder messageText = new StringBuilder();
        if (freeSubscriptionDetails.isEntitlementWithinValidityPeriod()) {
            messageText.append("Congratulations!").append(" ").append("You have been granted free Subscription.");
        } else if (freeSubscriptionDetails.isEntitlementGranted()) {
            messageText.append("The Key is valid but your subscription has expired!");
        } else {
            messageText.append("Invalid key!\nPlease enter a valid key or request a new key for approval.");
        }
        Feature[] features = freeSubscriptionDetails.getFeaturesEntitled();
        if (features != null) {
            if (features.length > 0) {
                messageText.append("\n\nEntitled Features: ");
            }
            for (int index = 0; index < features.length; index++) {
                Feature feature = features[index];
                messageText.append((index == features.length - 1) ? feature.getDisplayName() : feature.getDisplayName() + ", ");
            }
        }
        return messageText.toString();
    }

    /**
     * Implemented by the host activity. onValidate receives true for any KEY_GOOD key, whether or
     * not it has expired.
     */
    public interface OnKeyValidateListener {
        void onValidate(boolean success);

        void onOk();

        void onNewRequest();
    }
}
