package me.welretor.api.network;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class NetworkRequester {
}
