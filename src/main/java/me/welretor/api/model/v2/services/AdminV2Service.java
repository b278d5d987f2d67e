/*
 * Builds the parser that turns an identity service's UTF-8 JSON body into an IdentityCredential.
 */
package me.welretor.api.model.v2.services;

import java.nio.charset.StandardCharsets;

import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityParser;

import org.json.JSONObject;

public class AdminV2Service {

    private AdminV2Service() {
    }

    /**
     * Reads access_token and refresh_token from the identity service's JSON answer.
     */
    public static IdentityParser<IdentityCredential> createIdentityCredentialParser() {
        return new IdentityParser<IdentityCredential>() {
            @Override
            public IdentityCredential parse(byte[] body) throws Exception {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                // A missing access_token throws a JSONException, which IdentityTokenRequester
                // turns into a ParseError. A missing refresh_token gives null instead.
                return new IdentityCredential(json.getString("access_token"), json.optString("refresh_token", null));
            }
        };
    }
}
