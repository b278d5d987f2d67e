package me.welretor.api.services;

/**
 * An error answered by the API: its message and its numeric error code.
 */
public class ResponseException extends Exception {

    private final int mErrorCode;

    /**
     * The error code is kept exactly as the API gave it.
     */
    public ResponseException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
