/*
 * Keeps two process-wide tables, one for strings and one for string arrays, filled from values XML
 * files in assets and read by name. initStringResource loads the default folder and then the
 * folder for the device language, so localized entries replace default ones of the same name. Each
 * new load adds to what earlier loads put in. The get methods trim the stored text, and the
 * two-argument putAll parses strings into a caller's map without touching the tables.
 */
package com.prisavo.tools.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringUtils {
    /**
     * Hashtable rejects null keys and values. A string or string-array element without a name
     * attribute therefore throws NullPointerException out of putAll, after its stream is closed.
     */
    private static Hashtable<String, String> resourceStrs = new Hashtable<String, String>();
    private static Hashtable<String, String[]> resourceStrArrays = new Hashtable<String, String[]>();
    
    static void initStringResource(Context context, String path) {
    	// getLanguage gives the locale's language code, such as "en" or "zh", which is used as the
    	// folder suffix below.
    	String language = context.getResources().getConfiguration().locale.getLanguage();

        AssetManager assetManager = context.getApplicationContext().getAssets();
        String trueListPath = null;
        if (path == null) {
        	path = "";
        }
        // The slash is stripped because one is added when file names are joined: "sdk/values/"
        // becomes "sdk/values", and files open as "sdk/values/strings.xml".
        if (path.endsWith("/")) {
        	trueListPath = path.substring(0, path.length()-1);
        } else {
        	trueListPath = path;
        }
        try {
            String[] defaultValueFile = assetManager.list(trueListPath);
            if (defaultValueFile!=null && defaultValueFile.length>0) {
                for (String valueFile:defaultValueFile) {
                    InputStream ins = assetManager.open(trueListPath+"/"+valueFile);
                    putAll(ins);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The language folder is read second so its entries override the defaults; for "en" the
        // folder is "sdk/values-en". A missing folder or file only prints a stack trace.
        trueListPath = trueListPath + "-" + language;
        try {
            String[] defaultValueFile = assetManager.list(trueListPath);
            if (defaultValueFile!=null && defaultValueFile.length>0) {
                for (String valueFile:defaultValueFile) {
                    InputStream ins = assetManager.open(trueListPath+"/"+valueFile);
                    putAll(ins);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Every item inside a string-array is appended to it, whatever its attributes; items outside
     * one are skipped. The stream is always closed, and entries read before a parse error are
     * kept.
     */
    public static void putAll(InputStream ins) {
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<String> string_array = null;
        String StringArrayName = null;
        try {
            parser.setInput(ins, "UTF-8");
            int eventType = parser.getEventType();
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("string")) {
                            // nextText leaves the parser on the end tag, so the loop's next()
                            // continues after this element. A repeated name overwrites the earlier
                            // value.
                            resourceStrs.put(parser.getAttributeValue(null, "name"), parser.nextText());
                        }else if (name.equals("string-array")) {
                        	StringArrayName = parser.getAttributeValue(null, "name");
                        	string_array = new ArrayList<String>();
                        }
                        else if(name.equals("item") && string_array != null) {
                        	string_array.add(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    	String end_tag_name = parser.getName();
                    	if(end_tag_name.equals("string-array")) {
                    		// Copies the collected items, in document order, into the array table.
                    		String[] temp_string_array = new String[string_array.size()];
                    		string_array.toArray(temp_string_array);
                    		resourceStrArrays.put(StringArrayName, temp_string_array);
                    		string_array = null;
                    		StringArrayName = null;
                    	}
                    	break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
    
    /**
     * Both get methods share this field, and it holds the last looked-up value between calls.
     */
    private static String tempStr = null;
    public static String get(String name) {
    	// Surrounding whitespace is removed on each read, e.g. "  Hello\n" returns "Hello"; an
    	// unknown name gives null.
    	tempStr = resourceStrs.get(name);
    	if (tempStr != null) {
    		tempStr = tempStr.trim();
    	}
        return tempStr;
    }
    
    public static String[] getArray(String name) {
    	// The stored array itself is returned, so changes a caller makes to it are seen by later
    	// callers.
    	return resourceStrArrays.get(name);
    }
    
    /**
     * The trimmed value is used as a format pattern with the default locale. For example, "%1$d
     * items" with 3 gives "3 items". An unknown name gives null.
     */
    public static String get(String name, Object... formatArgs) {
    	tempStr = resourceStrs.get(name);
    	if (tempStr != null) {
    		tempStr = tempStr.trim();
    	}
    	return tempStr == null ? null : String.format(Locale.getDefault(), tempStr, formatArgs);
    }
    
    /**
     * Only the string table is emptied; string arrays remain loaded.
     */
    public static void destoryValuesResource() {
    	// Strings must be loaded again through initStringResource or putAll before get returns
    	// values.
    	resourceStrs.clear();
        resourceStrs = new Hashtable<String, String>();
    }
    
    /**
     * Reads only string elements; arrays and items are ignored and the static tables are left
     * unchanged. The stream is closed when parsing ends.
     */
    public static void putAll(InputStream ins, Map<String, String> values) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(ins, "UTF-8");
            int eventType = parser.getEventType();
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("string")) {
                            values.put(parser.getAttributeValue(null, "name"), parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}


}
