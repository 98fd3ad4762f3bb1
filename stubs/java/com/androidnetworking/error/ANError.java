package com.androidnetworking.error;

/** Stand-in for the Fast Android Networking library: a failed request or an unreadable reply. */
public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
