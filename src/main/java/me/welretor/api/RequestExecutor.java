package me.welretor.api;

/**
 * Sends the API's requests for one service provider, signed with the app bundle's credentials.
 */
public class RequestExecutor {

    private String mBundleId;
    private String mBundleSecret;

    public void setBundleCredentials(String bundleId, String bundleSecret) {
        mBundleId = bundleId;
        mBundleSecret = bundleSecret;
    }
}
