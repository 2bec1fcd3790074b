// Stand-in for Google Play services' Status: a status code, 0 meaning success.
package com.google.android.gms.common.api;

public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
