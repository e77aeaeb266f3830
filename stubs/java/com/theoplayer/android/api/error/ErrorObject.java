// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: what an ErrorEvent carries; the app shows its message.
package com.theoplayer.android.api.error;

public class ErrorObject {
    private final String message;

    public ErrorObject(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
