/*
 * Defines one method, hurry, whose boolean result reports its outcome.
 */
package com.solmevo.r01f.net.jsse.www.http;

public interface Hurryable {

	boolean hurry();

}
