/*
 * Holds a package name, integer version and download address, all set only by the constructor and
 * read back through getters; toString prints all three.
 */
package com.prisavo.softupdate.domain;

public class AppInfo {
	private String packageName = null;
	/**
	 * The constructor always overwrites this -1, so passing a null version leaves it null.
	 */
	private Integer version = -1;
	private String downloadAddr = null;
	public AppInfo(String packageName, Integer version, String downloadAddr) {
		super();
		this.packageName = packageName;
		this.version = version;
		this.downloadAddr = downloadAddr;
	}
	public Integer getVersion() {
		return version;
	}
	public String getDownloadAddr() {
		return downloadAddr;
	}
	public String getPackageName() {
		return packageName;
	}
	
	@Override
	public String toString() {
		return "AppInfo [packageName=" + packageName + ", version=" + version
				+ ", downloadAddr=" + downloadAddr + "]";
	}
	
	
	
}
