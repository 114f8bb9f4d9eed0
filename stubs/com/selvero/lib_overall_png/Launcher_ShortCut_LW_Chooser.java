// Stand-in for the maker's library com.selvero.lib_overall_png, which can't be had here.
// It holds only the member that the app calls; init() does nothing.
package com.selvero.lib_overall_png;

public class Launcher_ShortCut_LW_Chooser {
	public static void init() {
	}
}
