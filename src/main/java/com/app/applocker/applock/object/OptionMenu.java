package com.app.applocker.applock.object;

/**
 * One row of the vault home's category list: its title and icon (a drawable resource id).
 */
public class OptionMenu {
	public String title;
	public int resource;

	public OptionMenu(String title, int resource) {
		this.title = title;
		this.resource = resource;
	}
}
