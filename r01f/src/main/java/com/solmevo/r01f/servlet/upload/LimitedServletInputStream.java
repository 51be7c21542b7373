package com.solmevo.r01f.servlet.upload;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.IOException;

/**
 * Utilidad para leer el inputstream del navegador de internet
 * sin superar el numero total de bytes esperado
 */
public class LimitedServletInputStream
   	 extends ServletInputStream {
	
    private ServletInputStream in;
    /**
     * This is the byte budget. Once totalRead reaches it, every read returns -1 even if the
     * wrapped stream has more data.
     */
    private int totalExpected;
    private int totalRead = 0;

    public LimitedServletInputStream(ServletInputStream newIn,
							                         int newTotalExpected) {
      in = newIn;
      totalExpected = newTotalExpected;
    }

    /**
     * Lee una linea sin superar el total de bytes esperado
     * @param b
     * @param off
     * @param len
     * @return el numero de bytes leidos o -1 si no quedan bytes por leer
     * @throws IOException
     */
    public int readLine(byte[] b, int off, int len)
    				throws IOException {
    	int left = totalExpected - totalRead;
    	if (left <= 0)
    		return -1;
     	// The length is capped at the remaining budget. With 100 bytes left and len 4096, at most
     	// 100 bytes are read, so a line never crosses the limit.
     	int result = in.readLine(b, off, Math.min(left, len));
    	// Only positive counts are added, so -1 or 0 from the wrapped stream leaves totalRead
    	// unchanged.
    	if (result > 0) 
    		totalRead += result;
    	return result;
    }
    
    /**
     * @see java.io.InputStream#read()
     */
    public int read()
    	    throws IOException {
    	if (totalRead >= totalExpected)
    		return -1;
    	int result = in.read();
    	if (result != -1)
    		totalRead++;
    	return result;
    }

    public int read(byte[] b, int off, int len)
    		 throws IOException {
    	int left = totalExpected - totalRead;

    	if (left <= 0)
    		return -1;
    	
    	int result = in.read(b, off, Math.min(left, len));
    	
    	if (result > 0) 
    		totalRead += result;
    	
    	return result;
    }

    public boolean isFinished() {
    	// The stream reports finished once the budget is used, even if the wrapped stream still
    	// has unread bytes.
    	return totalRead >= totalExpected || in.isFinished();
    }

    public boolean isReady() {
    	return in.isReady();
    }

    public void setReadListener(ReadListener readListener) {
    	in.setReadListener(readListener);
    }
}
