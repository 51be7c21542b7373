/*
 * Converts between bytes and Base64 text by loading a codec class by name at run time, so there is
 * no compile-time link to java.util.Base64 or the sun.misc codecs. Each public method chooses an
 * implementation from the Java version reported by JavaVersionUtils and delegates to one of four
 * private helpers. Each helper resolves a class, looks up one method reflectively and invokes it.
 * The lenient encode and decode turn failures into null, while the OrThrow variants pass them on;
 * no state is kept between calls.
 */
package com.solmevo.r01f.util.encoders;

import com.solmevo.r01f.util.JavaVersionUtils;

import java.lang.reflect.Method;

public class Base64Utils {
	/**
	 * Base64 encoding / decoding through reflection.
	 * On Java 8 or higher {@link java.util.Base64} is used first, falling back to sun.misc.BASE64Encoder / sun.misc.BASE64Decoder
	 * if the class cannot be found; on older versions the order is reversed.
	 * The *OrThrow methods use only the class matching the Java version and propagate any error.
	 */
	public static byte[] decodeOrThrow(final String str) throws Exception {
		if (JavaVersionUtils.isEqualOrHigherThan(8)) {
			return _decode(str);
		}
		return _decodeLegacy(str);
	}
	/**
	 * Only a ClassNotFoundException makes this try the second implementation. Any other failure,
	 * including one from the fallback, reaches the outer catch and yields null.
	 */
	public static byte[] decode(final String str) {
		byte[] outcome = null;
		try {
			if (JavaVersionUtils.isEqualOrHigherThan(8)) {
				try {
					outcome = _decode(str);
				} catch (ClassNotFoundException clazzNotFound) {
					outcome = _decodeLegacy(str);
				}
			} else {
				try {
					outcome = _decodeLegacy(str);
				} catch (ClassNotFoundException clazzNotFound) {
					outcome = _decode(str);
				}
			}
		} catch (Exception th) {
			// For example, on Java 8 or higher, illegal Base64 characters make invoke throw an
			// InvocationTargetException inside _decode. That is not a ClassNotFoundException, so
			// no fallback runs and null is returned.
			outcome = null;
		}
		return outcome;
	}
	public static String encodeOrThrow(final byte[] bytes) throws Exception {
		if (JavaVersionUtils.isEqualOrHigherThan(8)) {
			return _encode(bytes);
		}
		return _encodeLegacy(bytes);
	}
	/**
	 * Uses the same version check and the same fallback rule as decode, returning null on any
	 * other failure.
	 */
	public static String encode(final byte[] bytes) {
		String outcome = null;
		try {
			if (JavaVersionUtils.isEqualOrHigherThan(8)) {
				try {
					outcome = _encode(bytes);
				} catch (ClassNotFoundException clazzNotFound) {
					outcome = _encodeLegacy(bytes);
				}
			} else {
				try {
					outcome = _encodeLegacy(bytes);
				} catch (ClassNotFoundException clazzNotFound) {
					outcome = _encode(bytes);
				}
			}
		} catch (Exception th) {
			outcome = null;
		}
		return outcome;
	}
	private static String _encode(final byte[] bytes) throws Exception {
		String outcome = null;
		try {			
			Class<?> encoderClazz = Class.forName("java.util.Base64");
			Method encoderClazzGetEncoderMethod = encoderClazz.getDeclaredMethod("getEncoder");
			// getEncoder is static, so invoke receives null as its target.
			Object encoderClazzGetEncoderMethodResult = encoderClazzGetEncoderMethod.invoke(null);
			
			// The lookup uses the runtime class of the returned encoder object.
			Method encoderClazzGetEncoderEncodeToStringMethod = encoderClazzGetEncoderMethodResult.getClass().getDeclaredMethod("encodeToString",
																															new Class[] { byte[].class });
			outcome = (String)encoderClazzGetEncoderEncodeToStringMethod.invoke(encoderClazzGetEncoderMethodResult,
																				new Object[] { bytes } );
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrowing the caught exception keeps its runtime type, so callers catching
			// ClassNotFoundException still see it.
			throw ex;
		}
		return outcome;
		
	}
	private static String _encodeLegacy(final byte[] bytes) throws Exception {
		String outcome = null;
		try {			
			Class<?> encoderClazz = Class.forName("sun.misc.BASE64Encoder");
			// The method is looked up on the superclass because getDeclaredMethod sees only
			// members declared directly on the class it is called on.
			Method encoderMethod = encoderClazz.getSuperclass().getDeclaredMethod("encode",
																				  new Class[] { byte[].class });
			Object base64DecoderObject = encoderClazz.newInstance();
			outcome = (String)encoderMethod.invoke(base64DecoderObject,
												   new Object[] { bytes });
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return outcome;
	}
	private static byte[] _decode(final String encodedStr) throws Exception {
		byte[] outcome = null;
		try {			
			Class<?> encoderClazz = Class.forName("java.util.Base64");
			Method encoderClazzGetEncoderMethod = encoderClazz.getDeclaredMethod("getDecoder");
			Object encoderClazzGetEncoderMethodResult = encoderClazzGetEncoderMethod.invoke(null);
			
			// Choosing the decode(String) overload passes the text straight to the decoder without
			// first converting it to bytes.
			Method encoderClazzGetEncoderEncodeToStringMethod = encoderClazzGetEncoderMethodResult.getClass().getDeclaredMethod("decode",
																															new Class[] { String.class });
			outcome = (byte[])encoderClazzGetEncoderEncodeToStringMethod.invoke(encoderClazzGetEncoderMethodResult,
																				encodedStr );
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return outcome;
		
	}
	private static byte[] _decodeLegacy(final String encodedStr) throws Exception {
		byte[] outcome = null;
		try {			
			Class<?> decoderClazz = Class.forName("sun.misc.BASE64Decoder");
			// As in _encodeLegacy, the method is found on the superclass, and a new codec instance
			// is created on every call.
			Method decoderMethod = decoderClazz.getSuperclass().getDeclaredMethod("decodeBuffer",
																				  new Class[] { String.class });
			Object base64DecoderObject = decoderClazz.newInstance();
			outcome = (byte[])decoderMethod.invoke(base64DecoderObject, 
												   encodedStr);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return outcome;
	}
}
