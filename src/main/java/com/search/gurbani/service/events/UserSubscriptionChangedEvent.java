package com.search.gurbani.service.events;

import com.android.billingclient.api.Purchase;

/**
 * Posted (sticky) on the EventBus when the user's paid subscription state changes; carries the
 * purchase behind a subscription, or null.
 */
public class UserSubscriptionChangedEvent {
    private final boolean userSubscribed;
    private final Purchase purchase;

    /**
     * Both fields are final, so a change of state is posted as a new event. purchase may be null.
     */
    public UserSubscriptionChangedEvent(boolean userSubscribed, Purchase purchase) {
        this.userSubscribed = userSubscribed;
        this.purchase = purchase;
    }

    public boolean isUserSubscribed() {
        return userSubscribed;
    }
}
