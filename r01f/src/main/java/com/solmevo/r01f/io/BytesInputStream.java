package com.solmevo.r01f.io;

import java.io.ByteArrayInputStream;

/**
 * InputStream sobre una parte de un array de bytes compartido (BytesOutputStream).
 */
public class BytesInputStream 
	 extends ByteArrayInputStream {
	
	public BytesInputStream(final byte[] buf,final int offset,final int length) {
		super(buf,offset,length);
	}
}
