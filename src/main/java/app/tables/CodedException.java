/*
 * Exception that carries an integer code, an error text and an optional map of extra values, each
 * replaceable through setters after construction.
 */
package app.tables;

import java.util.HashMap;

public class CodedException extends Exception {
	private int code;
	private String errorText;
	private HashMap<String, Object> extras;

	/**
	 * The text goes only into errorText and is not passed to Exception, so read it with
	 * getErrorText.
	 */
	public CodedException(int code, String errorText) {
		this.setCode(code);
		this.setErrorText(errorText);
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getErrorText() {
		return this.errorText;
	}

	public void setExtras(HashMap<String, Object> extras) {
		this.extras = extras;
	}

	public HashMap<String, Object> getExtras() {
		return this.extras;
	}
}
