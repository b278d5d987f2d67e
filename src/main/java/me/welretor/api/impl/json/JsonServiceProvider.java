/*
 * Implements ServiceProvider by holding a RequestExecutor and a ServiceInfo given at construction;
 * getServiceInfo returns that same ServiceInfo.
 */
package me.welretor.api.impl.json;

import me.welretor.api.RequestExecutor;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;

/**
 * The ServiceProvider of the JSON API.
 */
public class JsonServiceProvider implements ServiceProvider {

    private final RequestExecutor mRequestExecutor;
    private final ServiceInfo mServiceInfo;

    public JsonServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
        mRequestExecutor = requestExecutor;
        mServiceInfo = serviceInfo;
    }

    @Override
    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }
}
