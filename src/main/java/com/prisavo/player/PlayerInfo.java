package com.prisavo.player;

/**
 * One activity that can play media. Two infos are equal when package and activity are, so a
 * player found by several queries counts once.
 */
public class PlayerInfo {
	public String label;
	public String packageName;
	public String activityName;

	public PlayerInfo(String label, String packageName, String activityName) {
		this.label = label;
		this.packageName = packageName;
		this.activityName = activityName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlayerInfo)) {
			return false;
		}
		PlayerInfo other = (PlayerInfo) o;
		return String.valueOf(packageName).equals(String.valueOf(other.packageName))
				&& String.valueOf(activityName).equals(String.valueOf(other.activityName));
	}

	@Override
	public int hashCode() {
		return (packageName + "/" + activityName).hashCode();
	}
}
