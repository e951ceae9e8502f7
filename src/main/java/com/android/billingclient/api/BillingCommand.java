package com.android.billingclient.api;

/**
 * One request to run once the billing client is connected: what to run on success, what to run
 * on failure (with the response code and debug message), and the kind of command, for logs.
 */
public class BillingCommand {

    /** Runs when the command cannot be carried out. */
    public interface OnFailureRunnable {
        /**
         * responseCode and debugMessage say why the command could not run.
         */
        void run(int responseCode, String debugMessage);
    }

    private final Runnable executeOnSuccess;
    private final OnFailureRunnable executeOnFailure;
    private final int commandType;

    /**
     * Only the Builder creates commands. A field it never set stays null, or 0 for the type.
     */
    private BillingCommand(Runnable executeOnSuccess, OnFailureRunnable executeOnFailure, int commandType) {
        this.executeOnSuccess = executeOnSuccess;
        this.executeOnFailure = executeOnFailure;
        this.commandType = commandType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Runnable getExecuteOnSuccess() {
        return executeOnSuccess;
    }

    public OnFailureRunnable getExecuteOnFailure() {
        return executeOnFailure;
    }

    /**
     * The kind of command in words: 2 queries purchases, 3 sets up the client, 4 queries product
     * details and 8 launches a purchase flow.
     */
    public String getCommandDescription() {
        switch (commandType) {
            case 2:
                return "Query Purchases";
            case 3:
                return "Setup";
            case 4:
                return "Query Product Details";
            case 8:
                return "Launch Purchase Flow";
            default:
                // Any other type, including an unset 0, reads as e.g. "Command 5".
                return "Command " + commandType;
        }
    }

    public static class Builder {
        private Runnable executeOnSuccess;
        private OnFailureRunnable executeOnFailure;
        private int commandType;

        public Builder executeOnSuccess(Runnable executeOnSuccess) {
            this.executeOnSuccess = executeOnSuccess;
            return this;
        }

        public Builder executeOnFailure(OnFailureRunnable executeOnFailure) {
            this.executeOnFailure = executeOnFailure;
            return this;
        }

        public Builder commandType(int commandType) {
            this.commandType = commandType;
            return this;
        }

        /**
         * Nothing is checked here, so either callback may be null and callers of the getters must
         * allow for that.
         */
        public BillingCommand build() {
            return new BillingCommand(executeOnSuccess, executeOnFailure, commandType);
        }
    }
}
