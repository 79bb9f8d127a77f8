package com.app.applocker.applock.object;

import java.util.List;

/**
 * The theme feed's answer: {"listdata":[{"Id","Title","Icon","Description"}]}.
 */
public class AppThemeInfo {

	public List<ThemeItem> listdata;

	public static class ThemeItem {
		public String Id;
		public String Title;
		public String Icon;
		public String Description;
	}
}
