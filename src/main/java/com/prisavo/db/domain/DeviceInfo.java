/*
 * Holds one device_info row as a name key and its stored value string; the four constants are name
 * keys callers can pass as that name.
 */
package com.prisavo.db.domain;

public class DeviceInfo {
	public static final String TVATA_NET_STATUS_NAME = "TVATA_NET_STATUS_NAME";
	public static final String TVATA_DEVICE_ID_NAME = "TVATA_DEVICE_ID_NAME";
	public static final String TVATA_DEVICE_UNIQUENESS_NAME = "TVATA_DEVICE_UNIQUENESS_NAME";
	public static final String TVATA_REMOTE_CONTROL_STATUS_NAME = "TVATA_REMOTE_CONTROL_STATUS_NAME";
	
	/**
	 * 保存的名称
	 */
	public String name;

	/**
	 * 状态值
	 */
	public String statusDetailInfo;

	/**
	 * Neither argument is checked, so either may be null.
	 */
	public DeviceInfo(String name, String statusDetailInfo) {
		super();
		this.name = name;
		this.statusDetailInfo = statusDetailInfo;
	}

	@Override
	public String toString() {
		return "DeviceInfo [name=" + name + ", statusDetailInfo=" + statusDetailInfo + "]";
	}
}
