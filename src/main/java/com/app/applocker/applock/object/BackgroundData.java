package com.app.applocker.applock.object;

import java.io.Serializable;

/**
 * One lock-screen background: url is an index into the bundled drawables as a decimal string, or
 * the Base64 data of a gallery image; type names the entry for the check mark.
 */
public class BackgroundData implements Serializable {

	private String url;
	private String type;

	public BackgroundData(String url, String type) {
		this.url = url;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
}
