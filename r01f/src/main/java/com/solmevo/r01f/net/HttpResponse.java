/*
 * Mutable holder for an HTTP response's status code, status message and body stream, filled by
 * setters and read by getters without validation.
 */
package com.solmevo.r01f.net;

import java.io.InputStream;

public class HttpResponse {
	
	/**
	 * Stays 0 until setResponseCode is called.
	 */
	private int _responseCode;
	private String _responseMessage = null;
	/**
	 * Held by reference; this class never reads or closes it.
	 */
	private InputStream _responseInputStream;

	public int getResponseCode() {
		return _responseCode;
	}

	public void setResponseCode(int responseCode) {
		_responseCode = responseCode;
	}

	public String getResponseMessage() {
		return _responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		_responseMessage = responseMessage;
	}

	public InputStream getResponseInputStream() {
		return _responseInputStream;
	}

	public void setResponseInputStream(InputStream responseInputStream) {
		_responseInputStream = responseInputStream;
	}
}
