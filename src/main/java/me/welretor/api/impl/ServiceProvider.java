package me.welretor.api.impl;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * Gives access to the API services described by one ServiceInfo.
 */
public interface ServiceProvider {

    /**
     * The settings the provider's services are built from.
     */
    ServiceInfo getServiceInfo();
}
