/*
 * Checks that ServiceFactory copies each property into its ServiceInfo and leaves the unset bundle
 * id null. It checks that create() passes the identity URL on to the ServiceProvider. It also
 * checks the authorization header: "Basic " followed by the Base64 of identifier:secret, with an
 * Accept value of application/json.
 */
package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {

    @Test
    public void settingsBecomeTheServiceInfoAndItsBasicHeader() {
        Properties properties = new Properties();
        properties.setProperty(ServiceFactory.API_V2_URL_PROPERTY, "http://127.0.0.1:1/v2");
        properties.setProperty(ServiceFactory.API_CHAT_WSS_URL_PROPERTY, "wss://127.0.0.1:2/chat");
        properties.setProperty(ServiceFactory.IDENTITY_URL_PROPERTY, "http://127.0.0.1:1/identity");
        properties.setProperty(ServiceFactory.IDENTITY_IDENTIFIER_PROPERTY, "app>id");
        properties.setProperty(ServiceFactory.IDENTITY_SECRET_PROPERTY, "s?cret");
        properties.setProperty(ServiceFactory.API_VERSION_PROPERTY, "2");

        ServiceFactory factory = new ServiceFactory(properties);
        ServiceInfo info = factory.getServiceInfo();
        assertEquals("http://127.0.0.1:1/v2", info.getApiV2Url());
        assertEquals("wss://127.0.0.1:2/chat", info.getApiChatWSSUrl());
        assertEquals("2", info.getApiVersion());
        // No bundle id property is set, so the getter returns null rather than a default.
        assertNull(info.getBundleId());

        ServiceProvider provider = factory.create();
        assertEquals("http://127.0.0.1:1/identity", provider.getServiceInfo().getIdentityUrl());

        Map<String, String> header = info.getAuthorizationHeader();
        // Strips the "Basic " prefix so that only the encoded credentials are compared.
        String encoded = header.get("Authorization").substring("Basic ".length());
        // Standard Base64 of "app>id:s?cret", which holds a "/" where URL-safe Base64 has a "_".
        assertEquals("YXBwPmlkOnM/Y3JldA==", encoded);
        // Decoding with Base64.DEFAULT gives back the identifier and secret joined by a colon.
        assertEquals("app>id:s?cret", new String(Base64.decode(encoded, Base64.DEFAULT)));
        assertEquals("application/json", header.get("Accept"));
    }
}
