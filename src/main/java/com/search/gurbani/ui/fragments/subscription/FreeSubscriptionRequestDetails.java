/*
 * Immutable record of a free-subscription request: its status, number, timestamp, the requester's
 * contact and postal fields, and attachment strings. Instances come only from the nested Builder,
 * since the constructor is private; SendMainWorker fills one with status 1 once its mail is sent
 * and hands it to the application. The attachment array is stored as given, so changes made to it
 * after build show through getAttachments.
 */
package com.search.gurbani.ui.fragments.subscription;

public class FreeSubscriptionRequestDetails {

    private final int requestStatus;
    private final int requestNumber;
    /**
     * Epoch milliseconds; the worker sets it from System.currentTimeMillis() after sending
     * succeeds, and it stays -1 when never set.
     */
    private final long requestTimeStamp;
    private final String requester;
    private final String requesterEmail;
    private final String requesterAddress;
    private final String requesterPhoneNumber;
    private final String city;
    private final String state;
    private final String country;
    private final String pinCode;
    private final String[] attachments;

    /**
     * Every field is copied straight from the Builder with no validation, so any String or the
     * array may be null.
     */
    private FreeSubscriptionRequestDetails(int requestStatus,
                                           int requestNumber,
                                           long requestTimeStamp,
                                           String requester,
                                           String requesterEmail,
                                           String requesterAddress,
                                           String requesterPhoneNumber,
                                           String city,
                                           String state,
                                           String country,
                                           String pinCode,
                                           String[] attachments) {
        this.requestStatus = requestStatus;
        this.requestNumber = requestNumber;
        this.requestTimeStamp = requestTimeStamp;
        this.requester = requester;
        this.requesterEmail = requesterEmail;
        this.requesterAddress = requesterAddress;
        this.requesterPhoneNumber = requesterPhoneNumber;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pinCode = pinCode;
        this.attachments = attachments;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    /**
     * Status 1 is the value SendMainWorker sets after the mail goes out; any other status,
     * including the Builder's default 0, reads as not requested.
     */
    public boolean isRequested() {
        return requestStatus == 1;
    }

    public int getRequestNumber() {
        return requestNumber;
    }

    public long getRequestTimeStamp() {
        return requestTimeStamp;
    }

    public String getRequester() {
        return requester;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public String getRequesterAddress() {
        return requesterAddress;
    }

    public String getRequesterPhoneNumber() {
        return requesterPhoneNumber;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String[] getAttachments() {
        return attachments;
    }


    /**
     * Fluent builder: each setter stores its value and returns this so calls chain, and build()
     * may be called more than once, each call making a new instance from the current values.
     */
    public static class Builder {
        /**
         * Left unset, status and request number stay 0.
         */
        private int requestStatus;
        private int requestNumber;
        /**
         * An unset timestamp stays -1 rather than 0.
         */
        private long requestTimeStamp = -1;
        private String requester;
        private String requesterEmail;
        private String requesterAddress;
        private String requesterPhoneNumber;
        private String city;
        private String state;
        private String country;
        private String pinCode;
        /**
         * Held by reference; build() passes this same array to every instance it creates.
         */
        private String[] attachments;

        public Builder setRequestStatus(int requestStatus) {
            this.requestStatus = requestStatus;
            return this;
        }

        public Builder setRequestNumber(int requestNumber) {
            this.requestNumber = requestNumber;
            return this;
        }

        public Builder setRequestTimeStamp(long requestTimeStamp) {
            this.requestTimeStamp = requestTimeStamp;
            return this;
        }

        public Builder setRequester(String requester) {
            this.requester = requester;
            return this;
        }

        public Builder setRequesterEmail(String requesterEmail) {
            this.requesterEmail = requesterEmail;
            return this;
        }

        public Builder setRequesterAddress(String requesterAddress) {
            this.requesterAddress = requesterAddress;
            return this;
        }

        public Builder setRequesterPhoneNumber(String requesterPhoneNumber) {
            this.requesterPhoneNumber = requesterPhoneNumber;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setPinCode(String pinCode) {
            this.pinCode = pinCode;
            return this;
        }

        public Builder setAttachments(String[] attachments) {
            this.attachments = attachments;
            return this;
        }

        /**
         * Values are passed by position, so their order must match the private constructor's
         * parameters; swapping two String arguments would still compile and silently mix fields.
         */
        public FreeSubscriptionRequestDetails build() {
            return new FreeSubscriptionRequestDetails(requestStatus,
                    requestNumber,
                    requestTimeStamp,
                    requester,
                    requesterEmail,
                    requesterAddress,
                    requesterPhoneNumber,
                    city,
                    state,
                    country,
                    pinCode,
                    attachments);
        }
    }
}
