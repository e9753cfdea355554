package com.prisavo.js;

import android.util.Log;

/**
 * Setter entry points that only log their arguments under the js tag. None of them stores
 * anything, and every call returns true whatever it is given.
 */
public class BaseJsAgent {

	public boolean SetProperty(String key,String value){
		log("SetProperty "+key+" "+value);
		return true;
	}
	
	public boolean SetProperties(String properties_str){
		log("SetProperties "+properties_str);
		return true;
	}

	public boolean setPropertyEpgServer(String value){
		log("setPropertyEpgServer "+value);
		return true;
	}
	
	public boolean setPropertyLicenseServer(String value){
		log("setPropertyLicenseServer "+value);
		return true;
	}
	
	private void log(String value){
		Log.d("js", "JsAgent--> "+value);
	}
}
