/*
 * Mutable holder of a numeric id and a name, both initially null.
 */
package com.prisavo.softupdate.domain;

public class DeviceType {
	public Integer deviceTypeID = null;
	public String deviceTypeName = null;
}
