package me.welretor.api.network;

import me.welretor.api.services.ResponseException;

/**
 * Told when an API call ends in an error.
 */
public interface NetworkRequestCallBack {

    /**
     * The exception carries the API's message and numeric error code.
     */
    void onErrorResponse(ResponseException exception);
}
