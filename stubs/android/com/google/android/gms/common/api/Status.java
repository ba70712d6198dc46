// Stand-in for Google Play services: result status.
package com.google.android.gms.common.api;

public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }

    /**
     * Play services also counts negative codes as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
