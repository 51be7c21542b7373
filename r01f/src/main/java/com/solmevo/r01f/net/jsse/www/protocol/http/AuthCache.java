/*
 * Declares a cache of AuthCacheValue entries keyed by pkey, where get also takes skey.
 */
package com.solmevo.r01f.net.jsse.www.protocol.http;

public interface AuthCache {

    public void put (String pkey, AuthCacheValue value);
    public AuthCacheValue get (String pkey, String skey);
    public void remove (String pkey, AuthCacheValue entry);
}
