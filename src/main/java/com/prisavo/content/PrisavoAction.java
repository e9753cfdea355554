/*
 * Holds only public string constants, used as action names for the launcher app list, license
 * errors, player modes, p2p player control, link opening, a movie-detail action and a first
 * activity. Nothing here is computed, so code that sends or matches these actions depends on the
 * exact text, and changing a value breaks any match against the old literal.
 */
package com.prisavo.content;

public class PrisavoAction {
    public static final String PRISAVO_START_LAUNCHER_SHOW_APPLIST = "com.prisavo.tpad.STARTAPPLIST";

    public static final String PRISAVO_LICENSE_ERROR_LICENSEID = "com.prisavo.license.ERROR_LICENSEID";
    public static final String PRISAVO_LICENSE_ERROR_APP = "com.prisavo.license.ERROR_APP";

    public static final String PRISAVO_NORMAL_PLAYER_LIVE = "com.prisavo.player.live";
    public static final String PRISAVO_NORMAL_PLAYER_DEMAND = "com.prisavo.player.demand";
    public static final String PRISAVO_NORMAL_PLAYER_P2P = "com.prisavo.player.p2p";
    public static final String PRISAVO_NORMAL_PLAYER_SVOD = "com.prisavo.player.svod";
    public static final String PRISAVO_NORMAL_PLAYER_HVOD = "com.prisavo.player.hvod";
    public static final String PRISAVO_NORMAL_PLAYER_SLIVE = "com.prisavo.player.slive";
    public static final String PRISAVO_NORMAL_PLAYER_HLIVE = "com.prisavo.player.hlive";

    /**
     * START and STOP are the p2p player value with a dotted suffix appended, so all three share
     * one prefix.
     */
    public static final String PRISAVO_NORMAL_PLAYER_P2P_START = "com.prisavo.player.p2p.START";
    public static final String PRISAVO_NORMAL_PLAYER_P2P_STOP = "com.prisavo.player.p2p.STOP";

    public static final String VAKAKA_OPEN_LINK = "com.prisavo.iseemovie.link.OPEN";
    public static final String VAKAKA_ACTION_URL = "com.prisavo.vakaka.MovieDetail";

    public static final String PRISAVO_FIRST_ACTIVITY = "com.prisavo.activity.first";
}
