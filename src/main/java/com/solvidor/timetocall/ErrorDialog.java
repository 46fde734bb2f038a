/*
 * Holds a dialog's title and message, both set once by the constructor.
 */
package com.solvidor.timetocall;

public class ErrorDialog {
	private String title;
	private String message;

	public ErrorDialog(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}
}
