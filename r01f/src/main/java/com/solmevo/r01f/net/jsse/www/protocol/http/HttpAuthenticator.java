package com.solmevo.r01f.net.jsse.www.protocol.http;

import java.net.URL;

/**
 * An interface for dealing with HTTP authentication
 */
@Deprecated
public interface HttpAuthenticator {

    /**
     * Returns true if the specified HTTP authentication scheme should
     * be used for automatic authentication of the user.
     */
    public boolean schemeSupported (String scheme);

    /**
     * Returns the authentication string to be used in the next HTTP
     * request being sent to the server.  The url and scheme for which
     * authentication is required is supplied.
     */
    public String authString (URL url, String scheme, String realm);
}
