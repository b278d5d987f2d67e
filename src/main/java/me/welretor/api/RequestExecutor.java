package me.welretor.api;

/**
 * Holds the app bundle's credentials that ServiceFactory gives it, for one service provider.
 */
public class RequestExecutor {

    private String mBundleId;
    private String mBundleSecret;

    /**
     * Replaces any earlier pair; both values are kept as given.
     */
    public void setBundleCredentials(String bundleId, String bundleSecret) {
        mBundleId = bundleId;
        mBundleSecret = bundleSecret;
    }
}
