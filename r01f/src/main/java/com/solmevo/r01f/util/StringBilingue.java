/*
 * Holds two independently settable strings, es and eu, readable either through the public fields
 * or through the getters and setters, and serializable as one value.
 */
package com.solmevo.r01f.util;

import java.io.Serializable;

public class StringBilingue
implements Serializable {
	private static final long serialVersionUID = 897634520933628913L;

	public String es = null;
	public String eu = null;

	public StringBilingue() {
	}

	public StringBilingue(String newEs, String newEu) {
		es = newEs;
		eu = newEu;
	}

	public String toString() {
		// A null field prints as the word null, so new StringBilingue("a", null) gives "ES:a -
		// EU:null".
		return "ES:" + (es == null ? "null" : es) + " - EU:" + (eu == null ? "null" : eu);
	}

	public String getEs() {
		return es;
	}
	public void setEs(String newEs) {
		es = newEs;
	}
	public String getEu() {
		return eu;
	}
	public void setEu(String newEu) {
		eu = newEu;
	}


}
