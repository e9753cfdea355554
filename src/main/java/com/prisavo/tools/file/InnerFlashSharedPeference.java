/*
 * Keeps small string key/value stores as XML files, with one cached instance per package name plus
 * file name, and a stored owner and mode that decide whether the caller's Editor may change it.
 * The constructor picks the app's private files directory for MODE_PRIVATE and the shared external
 * root otherwise, then parses any existing file: each "string" element becomes a map entry and the
 * "user" element gives the owner and mode. getInnerFlashSharedPeference creates or reuses the
 * cached instance and sets its editor's canEdit flag from the requested mode and the owner. Reads
 * come from the in-memory map, and Editor changes touch only that map until commit rewrites the
 * whole file.
 */
package com.prisavo.tools.file;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class InnerFlashSharedPeference {
	private final static String TAG="InnerFlashSharedPeference";
	/**
	 * Holds the owner, mode and entries; created in the constructor and shared by the read methods
	 * and the Editor.
	 */
	private InnerFlashSharedPeferenceDomain innerFlashSharedPeferenceDomain = null;
	/**
	 * One editor per instance; its canEdit flag is reset on every lookup, so the most recent
	 * getInnerFlashSharedPeference call decides whether edits go through.
	 */
	public Editor editor = null;
	public final static int MODE_PRIVATE = 1;// 只有当前包名
	public final static int MODE_WORLD_READABLE = 2;// 可读,不可写

	public final static int MODE_WORLD_READABLE_AND_WRITEABLE = 3;// 可以写

	private File file = null;

	private InnerFlashSharedPeference(Context context, String fileName,
			int mode) {
		editor = new Editor();
		File rootFile=null;
		// Any mode other than MODE_PRIVATE, including unknown values, places the file under the
		// external root.
		if(mode==MODE_PRIVATE){
			rootFile=context.getFilesDir();
		}else{
			rootFile=SystemStorageUtil.getSystemStorageUtil(context).getRootFile();
		}
		// For example, fileName "settings" gives settings.xml in the chosen directory.
		file = new File(rootFile, fileName + ".xml");
		this.innerFlashSharedPeferenceDomain = new InnerFlashSharedPeferenceDomain();
		InputStream ins = null;

		if (file.exists()) {
			try {
				ins = new FileInputStream(file);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(ins, "UTF-8");
				int eventType = parser.getEventType();
				String tag_name = null;
				String key = null,
				value = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tag_name = parser.getName();
						// nextText reads the element's text and moves to its end tag; a string
						// element without a name attribute gives a null key.
						if (tag_name.equals("string")) {
							key = parser.getAttributeValue(null, "name");
							value = parser.nextText();
							this.innerFlashSharedPeferenceDomain.values.put(
									key, value);
						} else if (tag_name.equals("user")) {

							// The owner and mode saved by an earlier commit are restored here and
							// later decide access in getInnerFlashSharedPeference.
							innerFlashSharedPeferenceDomain.mode = Integer
									.parseInt(parser.getAttributeValue(null,
											"mode"));
							innerFlashSharedPeferenceDomain.fileUser = parser
									.getAttributeValue(null, "name");
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (IOException e) {
				// A read error stops parsing; entries read before it stay in the map.
				Log.w(TAG, e.getMessage());
			} catch (XmlPullParserException e) {
				Log.w(TAG, "File " + file.getAbsolutePath()
						+ "read orrur error");
				e.printStackTrace();
			} finally {
				try {
					// If no owner was read, the file is treated as belonging to the caller's
					// package with the requested mode.
					if (this.innerFlashSharedPeferenceDomain.fileUser == null) {
						this.innerFlashSharedPeferenceDomain.fileUser = context
								.getPackageName();
						this.innerFlashSharedPeferenceDomain.mode = mode;
					}
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			this.innerFlashSharedPeferenceDomain.fileUser = context
					.getPackageName();
			this.innerFlashSharedPeferenceDomain.mode = mode;
			Log.w(TAG, "File " + file.getAbsolutePath()
					+ "is't exist ,you can't read it!");
		}
	}

	/**
	 * The cache key does not include the mode, so a later call with another mode reuses the
	 * instance built by the first call, along with its directory and stored mode.
	 */
	private static HashMap<String, InnerFlashSharedPeference> innerFlashSharedPeferences = new HashMap<String, InnerFlashSharedPeference>(
			5);

	public static InnerFlashSharedPeference getInnerFlashSharedPeference(
			Context context, String fileName, int mode) {
		// For example, package "com.a" and file "cfg" give the key "com.acfg".
		String key = new StringBuilder(context.getPackageName())
				.append(fileName).toString();
		InnerFlashSharedPeference innerFlashSharedPeference = null;
		if (!innerFlashSharedPeferences.containsKey(key)) {
			innerFlashSharedPeference = new InnerFlashSharedPeference(context,
					fileName, mode);
			innerFlashSharedPeferences.put(key, innerFlashSharedPeference);
		}
		innerFlashSharedPeference = innerFlashSharedPeferences.get(key);
		// MODE_PRIVATE returns the instance only to the owner package; MODE_WORLD_READABLE returns
		// it to any caller but allows edits only for the owner; the read-write mode always allows
		// edits; any other mode gets null.
		switch (mode) {
		case MODE_PRIVATE:
			if (innerFlashSharedPeference.innerFlashSharedPeferenceDomain.fileUser == null) {
				innerFlashSharedPeference.innerFlashSharedPeferenceDomain.fileUser = context
						.getPackageName();
			}
			if (innerFlashSharedPeference.innerFlashSharedPeferenceDomain.fileUser
					.equals(context.getPackageName())) {
				innerFlashSharedPeference.editor.canEdit = true;
				return innerFlashSharedPeference;
			}
			return null;
		case MODE_WORLD_READABLE:
			if (innerFlashSharedPeference.innerFlashSharedPeferenceDomain.fileUser == null) {
				Log.w(TAG, "has no permision ");
				return null;
			} else if (innerFlashSharedPeference.innerFlashSharedPeferenceDomain.fileUser
					.equals(context.getPackageName())) {
				innerFlashSharedPeference.editor.canEdit = true;
			} else {
				innerFlashSharedPeference.editor.canEdit = false;
			}
			return innerFlashSharedPeference;
		case MODE_WORLD_READABLE_AND_WRITEABLE:
			innerFlashSharedPeference.editor.canEdit = true;
			return innerFlashSharedPeference;
		default:
			return null;
		}
	}

	/**
	 * Returns the backing map itself, so changes made through it skip the canEdit check and are
	 * written by the next commit.
	 */
	public Map<String, String> getAll() {
		return this.innerFlashSharedPeferenceDomain.values;
	}

	/**
	 * defValue is returned both for absent keys and for keys stored with a null value.
	 */
	public String getString(String key, String defValue) {
		if (this.innerFlashSharedPeferenceDomain.values == null) {
			return null;
		}
		String value = this.innerFlashSharedPeferenceDomain.values.get(key);
		if (value == null) {
			return defValue;
		} else {
			return value;
		}
	}

	public boolean contains(String key) {
		if (this.innerFlashSharedPeferenceDomain.values == null) {
			return false;
		} else {
			return this.innerFlashSharedPeferenceDomain.values
					.containsKey(key);
		}
	}

	/**
	 * Edits change the in-memory map at once, so getString sees them before commit; without
	 * canEdit each method only logs, and every method returns this for chaining.
	 */
	public class Editor {
		boolean canEdit = false;

		public Editor putString(String key, String value) {
			if (canEdit) {
				innerFlashSharedPeferenceDomain.values.put(key, value);
			} else {
				Log.e(TAG, "Have no jurisdiction modify	");
			}
			return this;
		}

		public Editor remove(String key) {
			if (canEdit) {
				innerFlashSharedPeferenceDomain.values.remove(key);
			} else {
				Log.e(TAG, "Have no jurisdiction modify	");
			}
			return this;
		}

		public Editor clear() {
			if (canEdit) {
				innerFlashSharedPeferenceDomain.values.clear();
			} else {
				Log.e(TAG, "Have no jurisdiction modify	");
			}
			return this;
		}

		/**
		 * Rewrites the whole file from the map and returns true only when serialization completes;
		 * it returns false when canEdit is false, when the file is not writable, or on any
		 * exception.
		 */
		public boolean commit() {
			if (canEdit) {
				if (!file.exists()) {
					try {
						// A failed creation is only logged; canWrite below then reports false and
						// commit returns false.
						boolean isCreateSuccess = file.createNewFile();
						if (!isCreateSuccess) {
							Log.w(TAG, file.getAbsolutePath()
									+ "'s file isn't create success");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				XmlSerializer serializer = Xml.newSerializer();
				if (file != null && file.canWrite()) {
					FileWriter writer = null;
					try {
						Log.d(TAG, "Save Path" + file.getAbsolutePath());

						writer = new FileWriter(file);
						serializer.setOutput(writer);
						serializer.startDocument("UTF-8", true);

						// Writes a resource root holding one user element with name and mode
						// attributes, then a map element with one string element per entry; the
						// constructor finds string and user elements by name at any depth.
						serializer.startTag("", "resource");

						// save user and mode
						serializer.startTag("", "user");
						serializer.attribute("", "name",
								innerFlashSharedPeferenceDomain.fileUser);
						serializer.attribute("", "mode", ""
								+ innerFlashSharedPeferenceDomain.mode);
						serializer.endTag("", "user");

						// save values
						serializer.startTag("", "map");
						String tempNameValue = null;
						String tempEntryValue = null;
						for (Map.Entry<String, String> entry : innerFlashSharedPeferenceDomain.values
								.entrySet()) {
							serializer.startTag("", "string");
							tempNameValue = entry.getKey();
							tempEntryValue = entry.getValue();
							// Null keys or values are written as the text "NULL" and come back as
							// that string, not as null.
							if (tempNameValue == null) {
								tempNameValue = "NULL";
							}
							if (tempEntryValue == null) {
								tempEntryValue = "NULL";

							}
							serializer.attribute("", "name", tempNameValue);
							serializer.text(tempEntryValue);
							serializer.endTag("", "string");
						}
						serializer.endTag("", "map");

						serializer.endTag("", "resource");
						serializer.endDocument();
						// The finally block still flushes and closes the writer before true
						// reaches the caller.
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (writer != null) {
								writer.flush();
								writer.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return false;
				} else {
					Log.e(TAG, "文件不存在或者不允许write");
				}

			} else {
				Log.e(TAG, "Have no jurisdiction modify	");
			}
			return false;

		}
	}

	/**
	 * The instance initializer creates the map, so values is non-null from construction on.
	 */
	class InnerFlashSharedPeferenceDomain {
		private String fileUser = null;
		private int mode = 0;
		private Map<String, String> values;
		{
			values = new HashMap<String, String>(10);
		}
	}

	/**
	 * Empties the cache without committing; the next lookup builds a new instance from the file,
	 * so uncommitted edits are not seen there.
	 */
	public static void close() {
		if(innerFlashSharedPeferences!=null){
			innerFlashSharedPeferences.clear();
		}
	}
}
