package com.solmevo.r01f.net.jsse.www.protocol.http;

/**
 * Tipo de los valores que guarda un {@link AuthCache}
 */
public interface AuthCacheValue {
}
