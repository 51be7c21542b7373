/*
 * Abstract producer of byte-array tokens, where getSupported builds a concrete instance by
 * reflection from hostname and scheme.
 */
package com.solmevo.r01f.net.jsse.www.protocol.http;

import java.io.IOException;
import java.lang.reflect.Constructor;

abstract class Negotiator {

    /**
     * Throws if the named class or its two-String constructor is missing, or if construction
     * fails.
     */
    static Negotiator getSupported(String hostname, String scheme) throws Exception {
        Class c = Class.forName("sun.net.www.protocol.http.NegotiatorImpl");
        Constructor cr = c.getConstructor(String.class, String.class);
        return (Negotiator) (cr.newInstance(hostname, scheme));
    }

    abstract byte[] firstToken() throws IOException;

    abstract byte[] nextToken(byte[] token) throws IOException;
}
