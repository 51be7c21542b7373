/*
 * Extends the Bouncy Castle Base64 class with bytesPerLine, which returns 1024.
 */
package com.solmevo.r01f.net.jsse.www.protocol.http;

import org.bouncycastle.util.encoders.Base64;

class B64Encoder extends Base64 {

    protected int bytesPerLine () {
        return 1024;
    }
}
