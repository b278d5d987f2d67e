package me.welretor.api.impl.base;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class BaseService {
}
