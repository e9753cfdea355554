/*
 * Mutable result holder: a status flag defaulting to false, and a file path.
 */
package com.prisavo.softupdate.domain;

public class UpdateReturnInfo {
	public boolean returnStatus = false;
	public String downloadFileAbsolutePath = null;
}
