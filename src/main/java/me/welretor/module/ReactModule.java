/*
 * Dagger 1 module that builds a single ReactSDKImpl from the Context it was given and binds it as
 * the graph's ReactSDK.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.external.ReactSDKImpl;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.ReactSDK;

@dagger.Module(complete=false, library=true, injects={ReactPluginFragment.class, DDGlobalReactInstanceManager.class})
public class ReactModule {
	private Context mContext;
	public ReactModule(Context context){
		mContext = context;
	}
	
	@Provides
	@Singleton
	ReactSDK provideReactSDK(){
		// With @Singleton, this runs once per graph.
		return new ReactSDKImpl(mContext);
	}
}
