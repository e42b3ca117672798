/*
 * Loads the native library when the class is first initialized. On the first getInstance call it
 * fetches three strings from native code and then serves them from one shared instance: the core
 * app's intent action, its package name, and a format for the callback action.
 */
package com.tencent.sdk.snsjar;

public  class ActionResString {
	private static  ActionResString instance = null;
	private String openSnsCore_filter_action_name;
	private String openSnsCore_package_name;
	private String opensnsJar_filter_action_format;
	
	

	static {
		System.loadLibrary("sdktosnscore");
	}

	private native String getSnsCoreIntenFilterActionNameFromJNI();

	private native String getSnsCorePackageNameFromJNI();
	
	private native String getMiddleLayerIntentFilterActionNameFormatFromJNI();

	public static ActionResString getInstance(){
		if(instance == null){
			instance = new ActionResString();
			instance.openSnsCore_filter_action_name = instance.getSnsCoreIntenFilterActionNameFromJNI();
			instance.openSnsCore_package_name = instance.getSnsCorePackageNameFromJNI();
			instance.opensnsJar_filter_action_format = instance.getMiddleLayerIntentFilterActionNameFormatFromJNI();

		}
		return instance;
	}

	public String getOpenSnsCoreIntentFilterName(){
		return openSnsCore_filter_action_name;
	}
	public String getOpenSnsCorePackageName(){
		return openSnsCore_package_name;
	}
	/**
	 * Sdk2OpenSns passes this to String.format with the app package name as its only argument,
	 * which gives the per-app result action.
	 */
	public String getOpenSnsJarIntentFilterFormat() {
		return opensnsJar_filter_action_format;
	}
	
}
