package me.welretor.api.network.auth;

/**
 * Turns the body of an identity response into its value.
 */
public interface IdentityParser<V> {

    /**
     * Any exception thrown here makes the request fail with a ParseError.
     */
    V parse(byte[] body) throws Exception;
}
