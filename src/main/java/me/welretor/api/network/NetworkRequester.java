package me.welretor.api.network;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class NetworkRequester {
}
