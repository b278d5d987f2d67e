/*
 * Mutable holder for API URLs, version, namespace, and bundle and identity credentials, filled
 * through setters and read through getters. getAuthorizationHeader derives request headers from
 * the identity identifier and secret. Fields start null, and no setter checks its value.
 */
package me.welretor.api.impl.base;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class ServiceInfo {

    private String apiVersion;
    private String apiNameSpace;
    private String apiV2Url;
    private String exhibitorApiUrl;
    private String apiChatUrl;
    private String apiChatWSSUrl;
    private String bundleId;
    private String bundleSecrete;

    /**
     * Within this class, these two values are read only when building the authorization header.
     */
    private String identityIdentifier;
    private String identitySecret;
    private String identityUrl;
    private String apiRecommendationUrl;

    public String getApiRecommendationUrl() {
        return apiRecommendationUrl;
    }

    public void setApiRecommendationUrl(String apiRecommendationUrl) {
        this.apiRecommendationUrl = apiRecommendationUrl;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleSecrete() {
        return bundleSecrete;
    }

    public void setBundleSecrete(String bundleSecrete) {
        this.bundleSecrete = bundleSecrete;
    }

    public String getIdentityIdentifier() {
        return identityIdentifier;
    }

    public void setIdentityIdentifier(String identityIdentifier) {
        this.identityIdentifier = identityIdentifier;
    }

    public String getIdentitySecret() {
        return identitySecret;
    }

    public void setIdentitySecret(String identitySecret) {
        this.identitySecret = identitySecret;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    public void setIdentityUrl(String identityUrl) {
        this.identityUrl = identityUrl;
    }

    public String getApiNameSpace() {
        return apiNameSpace;
    }

    public void setApiNameSpace(String apiNameSpace) {
        this.apiNameSpace = apiNameSpace;
    }

    public String getApiV2Url() {
        return apiV2Url;
    }

    public void setApiV2Url(String apiV2Url) {
        this.apiV2Url = apiV2Url;
    }

    public String getExhibitorApiUrl() {
        return exhibitorApiUrl;
    }

    public void setExhibitorApiUrl(String exhibitorApiUrl) {
        this.exhibitorApiUrl = exhibitorApiUrl;
    }

    public String getApiChatUrl() {
        return apiChatUrl;
    }

    public void setApiChatUrl(String apiChatUrl) {
        this.apiChatUrl = apiChatUrl;
    }

    public String getApiChatWSSUrl() {
        return apiChatWSSUrl;
    }

    public void setApiChatWSSUrl(String apiChatWSSUrl) {
        this.apiChatWSSUrl = apiChatWSSUrl;
    }

    /**
     * Builds HTTP Basic credentials as identifier:secret in standard Base64. NO_WRAP keeps the value
     * on one line. A null identifier or secret is concatenated as the text "null". Bytes come from
     * the platform default charset.
     */
    public Map<String, String> getAuthorizationHeader() {
        // A new map on each call, so callers can add their own headers without affecting later
        // calls.
        Map<String, String> header = new HashMap<>();
        String authorizationHeader = Base64.encodeToString((getIdentityIdentifier() + ":" + getIdentitySecret()).getBytes(), Base64.NO_WRAP);
        // For example, identifier "a" and secret "b" give "a:b", which encodes to "YTpi", so the
        // header value is "Basic YTpi".
        header.put("Authorization", "Basic " + authorizationHeader);
        // Every header map built here also asks the server for a JSON response.
        header.put("Accept", "application/json");
        return header;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
}
