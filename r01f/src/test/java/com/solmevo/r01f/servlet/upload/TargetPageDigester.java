package com.solmevo.r01f.servlet.upload;

/**
 * Test digester: stores like SaveToFileDigester, then sends the user to a page of the application
 */
public class TargetPageDigester extends SaveToFileDigester {
	public String getTargetPage() {
		return "/ok.html";
	}
}
