package me.welretor.module;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * Binds the ServiceInfo that NetworkModule consumes: the one read from the app's settings file.
 */
@dagger.Module(complete = false, library = true)
public class ServiceInfoModule {

	/**
	 * Returned unchanged by provideServiceInfo, so every injection of ServiceInfo in the graph
	 * gets this one instance.
	 */
	private final ServiceInfo mServiceInfo;

	public ServiceInfoModule(ServiceInfo serviceInfo) {
		mServiceInfo = serviceInfo;
	}

	@Provides
	@Singleton
	ServiceInfo provideServiceInfo() {
		return mServiceInfo;
	}
}
