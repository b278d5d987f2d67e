/*
 * Reads API endpoints, version, namespace and credentials from a Properties object once, in the
 * constructor, into final fields. create() passes the stored values to the parameterized create.
 * That method builds a RequestExecutor with the bundle credentials and wraps it, with a
 * ServiceInfo from getServiceInfo, in a JsonServiceProvider. getServiceInfo copies every stored
 * value into a new ServiceInfo on each call.
 */
package me.welretor.api;

import android.support.annotation.NonNull;

import java.util.Properties;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.JsonServiceProvider;

public class ServiceFactory {

    public static final String USE_OAUTH_PROPERTY = "api.use_oauth";

    /**
     * Keys looked up in the Properties. A key that is missing leaves the matching field null, with
     * no error raised.
     */
    public static final String API_URL_PROPERTY = "api.url";
    public static final String API_V2_URL_PROPERTY = "api.url_v2";
    public static final String API_CHAT_URL_PROPERTY = "api.chat_url";
    public static final String API_CHAT_WSS_URL_PROPERTY = "api.chat_wss_url";
    public static final String IDENTITY_URL_PROPERTY = "api.identity_host";
    public static final String IDENTITY_IDENTIFIER_PROPERTY = "api.identity_identifier";
    public static final String IDENTITY_SECRET_PROPERTY = "api.identity_secret";
    public static final String APP_KEY_PROPERTY = "api.application_key";
    public static final String SECRET_KEY_PROPERTY = "api.secret_key";
    public static final String API_VERSION_PROPERTY = "api.api_version";
    public static final String API_NAMESPACE_XML_ATTR_PROPERTY = "api.namespace";
    public static final String BUNDLE_ID = "api.bundle_id";
    public static final String BUNDLE_SECRET = "api.bundle_secret";
    public static final String EXHIBITOR_API_URL_PROPERTY = "api.exhibitor_api_url";
    public static final String RECOMMENDATION_API_URL_PROPERTY = "api.recommendation_url";

    private final String API_NAMESPACE_XML_ATTR;
    private final String API_V2_URL;
    private final String API_CHAT_URL ;
    private final String API_CHAT_WSS_URL;
    private final String API_VERSION;
    private final String IDENTITY_IDENTIFIER;
    private final String IDENTITY_SECRET;
    private final String APP_BUNDLE_ID;
    private final String APP_BUNDLE_SECRET;
    private final String IDENTITY_URL;
    private final String EXHIBITOR_API_URL;
    private final String RECOMMENDATION_API_URL;

    /**
     * All reads happen here, so later changes to the Properties object do not reach an existing
     * factory.
     */
    public ServiceFactory(Properties properties) {
        API_V2_URL = properties.getProperty(API_V2_URL_PROPERTY);
        API_VERSION = properties.getProperty(API_VERSION_PROPERTY);
        API_NAMESPACE_XML_ATTR = properties.getProperty(API_NAMESPACE_XML_ATTR_PROPERTY);
        // The explicit null default behaves the same as the one-argument getProperty: a missing
        // key gives null.
        APP_BUNDLE_ID = properties.getProperty(BUNDLE_ID, null);
        APP_BUNDLE_SECRET = properties.getProperty(BUNDLE_SECRET, null);

        IDENTITY_IDENTIFIER = properties.getProperty(IDENTITY_IDENTIFIER_PROPERTY);
        IDENTITY_SECRET = properties.getProperty(IDENTITY_SECRET_PROPERTY);
        IDENTITY_URL = properties.getProperty(IDENTITY_URL_PROPERTY);
        API_CHAT_URL = properties.getProperty(API_CHAT_URL_PROPERTY);
        API_CHAT_WSS_URL = properties.getProperty(API_CHAT_WSS_URL_PROPERTY);
        EXHIBITOR_API_URL = properties.getProperty(EXHIBITOR_API_URL_PROPERTY);
        RECOMMENDATION_API_URL = properties.getProperty(RECOMMENDATION_API_URL_PROPERTY);
    }

    public ServiceProvider create() {
        return create(API_NAMESPACE_XML_ATTR, API_VERSION, API_V2_URL, API_CHAT_URL, API_CHAT_WSS_URL, EXHIBITOR_API_URL, RECOMMENDATION_API_URL);
    }

    public ServiceProvider create(String namespaceXmlAttr, String apiVersion, String url, String chatUrl, String chatWSSUrl, String exhibitorApiUrl, String recommendationUrl) {

        // Each create call builds its own executor, so providers from one factory share no
        // executor state.
        RequestExecutor requestExecutor = new RequestExecutor();
        requestExecutor.setBundleCredentials(APP_BUNDLE_ID, APP_BUNDLE_SECRET);

        // The ServiceInfo comes from the fields captured by the constructor.
        ServiceInfo info = getServiceInfo();

        return  new JsonServiceProvider(requestExecutor, info);
    }

    @NonNull
    public ServiceInfo getServiceInfo() {
        ServiceInfo info = new ServiceInfo();
        info.setApiVersion(API_VERSION);
        info.setApiV2Url(API_V2_URL);
        info.setApiNameSpace(API_NAMESPACE_XML_ATTR);
        info.setApiChatUrl(API_CHAT_URL);
        info.setApiChatWSSUrl(API_CHAT_WSS_URL);
        info.setIdentityIdentifier(IDENTITY_IDENTIFIER);
        info.setIdentitySecret(IDENTITY_SECRET);
        info.setIdentityUrl(IDENTITY_URL);
        info.setBundleSecrete(APP_BUNDLE_SECRET);
        info.setBundleId(APP_BUNDLE_ID);
        info.setExhibitorApiUrl(EXHIBITOR_API_URL);
        info.setApiRecommendationUrl(RECOMMENDATION_API_URL);
        return info;
    }
}
