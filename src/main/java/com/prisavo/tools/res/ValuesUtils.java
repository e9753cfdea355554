/*
 * Loads Android-style values XML from the assets into three static tables and answers lookups from
 * them: strings, items typed bool, and string arrays. initStringResource lists an asset directory
 * and passes every listed file to putAll, which reads it with a pull parser. The get methods read
 * the shared tables, so lookups return null until loading has run. A second putAll overload parses
 * only string elements into a map the caller supplies. Parse and IO errors are printed, not
 * thrown.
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

public class ValuesUtils {

	/**
	 * Keyed by the name attribute, so a later file or a repeated name overwrites the earlier
	 * value.
	 */
	private static Hashtable<String,String> stringRes = new Hashtable<String,String>();
	private static Hashtable<String,Boolean> booleanRes = new Hashtable<String,Boolean>();
	private static Hashtable<String,String[]> resourceStrArrays = new Hashtable<String,String[]>();
	public static void initStringResource(Context c , String valuesPath)
	{
		AssetManager assetManager = c.getApplicationContext().getAssets();
		String trueListPath = valuesPath ;
		
		// A null path lists the asset root, and its entries are then opened by bare name with no
		// directory prefix.
		if(valuesPath == null)
			trueListPath = "";
		String [] result = null ;
		// One IOException, from listing or from opening any entry, ends the loop, so the remaining
		// files are not read.
		try {
			result = assetManager.list(trueListPath);
			if(result != null && result.length > 0){
				for(String data:result){
					InputStream is = assetManager.open(valuesPath == null ? data : trueListPath+"/"+data);
					ValuesUtils.putAll(is);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void putAll(InputStream ins)
	{
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(ins,"UTF-8");
			int eventType = parser.getEventType();
			ArrayList<String> string_array = null ;
			String StringArrayName = null ;
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if(name.equals("string")){
							// nextText takes the element's text and stops on its end tag.
							// Hashtable rejects null, so a string element without a name attribute
							// throws a NullPointerException here, and nothing in this method
							// catches it.
							stringRes.put(parser.getAttributeValue(null, "name"), parser.nextText());
						}
						else if(name.equals("string-array")){
							StringArrayName = parser.getAttributeValue(null, "name");
							// Opening a string-array starts a fresh list that collects unnamed
							// items until the matching end tag.
							string_array = new ArrayList<String>();
						}
						else if(name.equals("item")){
							// An item with a name is a standalone resource, and only type "bool"
							// is kept. An item without a name is an entry of the currently open
							// string-array, if one is open.
							String itemName = parser.getAttributeValue(null, "name") ;
							String typeName = parser.getAttributeValue(null, "type") ;
							if(itemName != null){
								if(typeName != null && typeName.equals("bool"))
								{
									// parseBoolean gives true only for "true" in any letter case;
									// any other text gives false.
									booleanRes.put(itemName, Boolean.parseBoolean(parser.nextText()));
								}
								
							}else if(string_array != null){
								string_array.add(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String end_tag_name = parser.getName();
						if(end_tag_name.equals("string-array")){
							// Turns the collected list into an array and stores it under the
							// array's name. Clearing both fields afterwards means unnamed items
							// outside an array are ignored.
							String [] temp_string_array = new String[string_array.size()];
							string_array.toArray(temp_string_array);
							resourceStrArrays.put(StringArrayName, temp_string_array);
							string_array = null ;
							StringArrayName = null ;
						}
						break ;
				}
				eventType = parser.next();
			}
	 
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				// The stream is closed on every path, so callers must not reuse it.
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Holds the result of the most recent lookup and is written by both get overloads.
	 */
	private static String tempStr = null ;
	public static String get(String resId)
	{
		tempStr = stringRes.get(resId);
		if(tempStr != null)
			tempStr = tempStr.trim();
		return tempStr ;
	}
	
	public static String [] getArray(String resId)
	{
		return resourceStrArrays.get(resId);
	}
	
	public static Boolean getBoolean(String resId)
	{
		return booleanRes.get(resId);
	}
	
	public static String get(String resId, Object... os)
	{	
		tempStr = stringRes.get(resId);
		if(tempStr != null)
			tempStr = tempStr.trim();
		// Formats with the default locale: a stored "%d items" with argument 3 gives "3 items". A
		// missing key returns null without formatting.
		return tempStr == null ? null : String.format(Locale.getDefault(), tempStr, os);
	}
	
	public static void destoryValuesResource()
	{
		// Only the string table is emptied; booleans and arrays stay loaded.
		stringRes.clear();
		stringRes = new Hashtable<String,String>();
	}
	
	public static void putAll(InputStream ins, Map<String, String> values) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(ins,"UTF-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if(name.equals("string")){
							// Reads only string elements into the caller's map; items and arrays
							// are skipped.
							values.put(parser.getAttributeValue(null, "name"), parser.nextText());
						}
						break ;
				}
				eventType = parser.next();
			}
	 
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
