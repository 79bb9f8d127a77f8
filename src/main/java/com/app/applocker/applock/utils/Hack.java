/*
 * Immutable holder for one intruder-photo record. All three values are fixed at construction and
 * are only read back through getters.
 */
package com.app.applocker.applock.utils;

/**
 * One intruder photo: the file path, the time it was taken (epoch milliseconds as text) and the
 * package whose lock screen was attacked.
 */
public class Hack {
	private String path;
	private String timestamp;
	private String app;

	public Hack(String path, String timestamp, String app) {
		this.path = path;
		this.timestamp = timestamp;
		this.app = app;
	}

	public String getPath() {
		return path;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getApp() {
		return app;
	}
}
