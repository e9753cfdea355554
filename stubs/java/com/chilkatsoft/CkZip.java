/*
 * Stand-in for Chilkat's commercial zip library, which no registry serves. Only the members that
 * ZipChilkatsoftUtil calls. The trial unlock stays in force: UnlockComponent always refuses, so
 * nothing after it runs.
 */
package com.chilkatsoft;

public class CkZip {
	private String lastErrorText = "";

	public boolean UnlockComponent(String unlockCode) {
		lastErrorText = "UnlockComponent: the component is not unlocked (stand-in refuses every code)";
		return false;
	}

	public boolean OpenZip(String zipPath) {
		lastErrorText = "OpenZip: not available before UnlockComponent succeeds";
		return false;
	}

	public int Unzip(String dirPath) {
		lastErrorText = "Unzip: not available before UnlockComponent succeeds";
		return -1;
	}

	public String lastErrorText() {
		return lastErrorText;
	}
}
