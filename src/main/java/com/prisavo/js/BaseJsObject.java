package com.prisavo.js;

import android.util.Log;

/**
 * Getter counterparts that log each request under the js tag and always return null, so no key
 * ever yields a value.
 */
public class BaseJsObject {

	public String getProperty(String key) {
		log("getProperty" + key);
		return null;
	}

	public String getProperties(String keys) {
		log("getProperties" + keys);
		return null;
	}

	public String getPropertyEpgServer() {
		log("getPropertyEpgServer");
		return null;
	}

	public String getPropertyLicenseServer() {
		log("getPropertyLicenseServer");
		return null;
	}

	private void log(String value) {
		Log.d("js", "JsObject--> " + value);
	}
}
