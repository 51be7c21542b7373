/*
 * Base for pluggable authorization providers. Subclasses build the user's auth context, write the
 * login response and authorize a target, while this class only holds the request and init
 * properties.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.util.Properties;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

public abstract class R01FBaseAuthProvider {

	public static final String APP_CODE_PROPERTY = "appCode";
	
	ServletRequest req = null;
	Properties props = null;
	
	public R01FBaseAuthProvider() {
		req = null;
	}
	public R01FBaseAuthProvider(ServletRequest theReq) {
		req = theReq;
	}
	public ServletRequest getRequest() {
		return req;
	}
	public Properties getProps() {
		return props;
	}
	public void setRequest(ServletRequest theReq) {
		req = theReq;
	}
	/**
	 * props stays null until init runs, so subclasses that read settings from it need init called
	 * first.
	 */
	public void init(Properties theProps) {
		props = theProps;
	}
	public abstract R01FAuthCtx getContext(R01FAuthCfg authCfg);
	public abstract void redirectToLogin(ServletResponse response, String returnURL);
	public abstract R01FTargetCtx authorize(R01FAuthCtx authCtx,R01FTargetCfg targetCfg);
}
