package com.belbelix.sdk.mraid;

/**
 * Thrown when an MRAID action can't be carried out; the ad gets it as an error event.
 */
public class MraidActionException extends Exception {

    private final String action;

    public MraidActionException(final String message, final String action) {
        super(message);
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
