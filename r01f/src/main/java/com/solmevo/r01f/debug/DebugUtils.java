/*
 * Guards for internal checks and caller preconditions. Each overload turns a boolean, a null test
 * or a null-or-empty string test into a call on the two-argument check or prec. When the condition
 * is false, that call throws CheckException or PreconditionException with the given reason.
 */
package com.solmevo.r01f.debug;

import com.solmevo.r01f.util.StringUtils;

/**
 * A porpouse utility class for checking routine results and function preconditions.<br>
 */
public class DebugUtils {
	
	/**
	 * Shown in brackets in every default message, e.g. "Precondition failed[EJIE]: null
	 * parameter".
	 */
	private static String _name = "EJIE";
	
	public static final boolean precs = true;
	public static final boolean checks = true;
	
	// - Checks
	public final static void check(final boolean condition,final String reason) {
		if (!condition)
			throw new CheckException(reason);
		return;
	}
	public final static void check(final boolean condition) {
		check(condition,new StringBuffer("Check failed[").append(_name).append("]: invoked method should be fixed").toString());
	}
	public final static void check(final Object notNull) {
		check(notNull != null,new StringBuffer("Check failed[").append(_name).append("]: null reference found").toString());
	}
	/**
	 * Chosen over check(Object) whenever the argument's static type is String, so an empty string
	 * fails as well as null.
	 */
	public final static void check(final String notEmpty) {
		check(notEmpty != null && !StringUtils.isEmptyString(notEmpty),new StringBuffer("Check failed[").append(_name).append("]: Empty String").toString());
	}
	// - Preconditions
	public final static void prec(final boolean condition,final String reason) {
		if (!condition)
			throw new PreconditionException(reason);
		return;
	}
	public final static void prec(final Object notNull) {
		prec(notNull != null,new StringBuffer("Precondition failed[").append(_name).append("]: null parameter").toString());
	}
	public final static void prec(final Object notNull,final String msg) {
		prec(notNull != null,msg);
	}
	public final static void prec(final String notEmpty) {
		prec(notEmpty != null && !StringUtils.isEmptyString(notEmpty),new StringBuffer("Precondition failed[").append(_name).append("]: empty string parameter").toString());
	}
	/**
	 * A String-typed argument reaches this overload and is rejected when empty as well as when
	 * null; Object-typed arguments go to prec(Object,String), where only null fails.
	 */
	public final static void prec(final String notEmpty,final String msg) {
		prec(notEmpty != null && !StringUtils.isEmptyString(notEmpty),msg);
	}

}
