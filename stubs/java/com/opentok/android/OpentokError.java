/* Stand-in for the OpenTok video SDK: an error of a session, publisher or subscriber. */
package com.opentok.android;

public class OpentokError {
    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
}
