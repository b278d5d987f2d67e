package me.welretor.api.impl.base;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class BaseService {
}
