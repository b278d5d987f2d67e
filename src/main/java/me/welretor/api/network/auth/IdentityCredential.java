/*
 * Holds an access token and a refresh token that never change after construction; either may be
 * null, as when nothing is stored or no refresh token was sent.
 */
package me.welretor.api.network.auth;

/**
 * The tokens the identity service issued.
 */
public class IdentityCredential {

    private final String mAccessToken;
    private final String mRefreshToken;

    public IdentityCredential(String accessToken, String refreshToken) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

}
