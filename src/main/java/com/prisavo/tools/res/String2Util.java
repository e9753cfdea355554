/*
 * Parses values XML (string, string-array and boolean item elements) into a Bundle, from a file, a
 * directory of files, one asset, an asset folder or a raw stream. Every entry point feeds putAll,
 * which writes into the one Bundle it is given. With several files, later entries overwrite
 * earlier ones of the same name. putAll closes each stream it reads.
 */
package com.prisavo.tools.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class String2Util {
	
	/**
     * 解析文件或目录下string资源数据到Bundle中
     */
    public static Bundle parseFile2Bundle(Context context, File file) {
        try {
            // Returns null for a null or unreadable file or on any IOException. For a directory,
            // each entry it lists is parsed into the same bundle.
            if (file != null && file.canRead()) {
                Bundle bundle = new Bundle();
                if (!file.isFile()) {
                	File[] valueFiles = file.listFiles();
                	for (File valueFile:valueFiles) {
                		InputStream ins = new FileInputStream(valueFile);
                        putAll(ins, bundle);
                	}
                }
                else {
                	InputStream ins = new FileInputStream(file);
                    putAll(ins, bundle);
                }
                
                return bundle;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 解析assets目录下string资源数据到Bundle中
     */
    public static Bundle parseAssetsResFile2Bundle(Context context, String file) {
        AssetManager assetManager = context.getApplicationContext().getAssets();
        try {
            Bundle bundle = new Bundle();
        	// The name is a path relative to the assets folder; a missing asset gives null rather
        	// than an empty bundle.
        	InputStream ins = assetManager.open(file);
            putAll(ins, bundle);
            return bundle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 解析assets目录下strings资源数据到Bundle中
     */
    public static Bundle parseAssetsResFiles2Bundle(Context context, String path) {
        AssetManager assetManager = context.getApplicationContext().getAssets();
        String trueListPath = path;
        try {
            // If the folder lists no entries, an empty bundle is returned, not null. Entries are
            // joined with "/", so a path like "values" opens "values/strings.xml".
            String[] defaultValueFile = assetManager.list(trueListPath);
            Bundle bundle = new Bundle();
            if (defaultValueFile!=null && defaultValueFile.length>0) {
                for (String valueFile:defaultValueFile) {
                    InputStream ins = assetManager.open(trueListPath+"/"+valueFile);
                    putAll(ins, bundle);
                }
            }
            return bundle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 解析string资源到Bundle
     */
    public static Bundle parseResStream2Bundle(InputStream ins) {
        // Always returns a bundle; after a parse error it holds whatever was read before the
        // error.
        Bundle bundle = new Bundle();
        putAll(ins, bundle);
        return bundle;
    }
    
    /**
     * 解析string资源放入bundle中
     */
    private static void putAll(InputStream ins, Bundle bundle) {
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<String> string_array = null;
        String StringArrayName = null;
        try {
            parser.setInput(ins, "UTF-8");
            int eventType = parser.getEventType();
            String name = null;
            // nextText reads an element's text and leaves the parser on its end tag, so
            // parser.next() then moves past that element; e.g. <string name="ok">OK</string> puts
            // "OK" under "ok".
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("string")) {
                            bundle.putString(parser.getAttributeValue(null, "name"), parser.nextText());
                        }else if (name.equals("string-array")) {
                        	StringArrayName = parser.getAttributeValue(null, "name");
                        	string_array = new ArrayList<String>();
                        }
                        else if(name.equals("item")) {
                            // An item without a name is an array element and is kept only inside a
                            // string-array, and named items inside an array are not added to it. A
                            // named item is stored only when its type is "bool": <item
                            // name="debug" type="bool">true</item> gives true, and any text other
                            // than "true", ignoring case, gives false.
                            String itemName = parser.getAttributeValue(null, "name");
                            String typeName = parser.getAttributeValue(null, "type");
                            if(itemName == null){
                            	if(string_array != null)
                            		string_array.add(parser.nextText());
                            }
                            else{
                            	 if(typeName != null && typeName.equals("bool")){
                                 	Boolean value = Boolean.parseBoolean(parser.nextText());
                                 	bundle.putBoolean(itemName, value);
                                 }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    	String end_tag_name = parser.getName();
                    	if(end_tag_name.equals("string-array")) {
                    		// The items are copied in document order and stored under the
                    		// string-array's name attribute.
                    		String[] temp_string_array = new String[string_array.size()];
                    		string_array.toArray(temp_string_array);
                    		bundle.putStringArray(StringArrayName, temp_string_array);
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

}
