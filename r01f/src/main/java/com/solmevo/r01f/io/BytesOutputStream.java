package com.solmevo.r01f.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An Output Stream to work with byte arrays.
 * Can write to byte arrays or can be read from them as InputStream
 * 
 */
public class BytesOutputStream 
	 extends OutputStream {
	
    //-------------------------------------------------------------------------------------------
    //  CONSTS
    //-------------------------------------------------------------------------------------------    
	private static final int DEFAULT_INITIAL_BUFFER_SIZE = 8192;
	
    //-------------------------------------------------------------------------------------------
    //  INSTANCE VAR
    //-------------------------------------------------------------------------------------------
	private byte[] _buffer;
	/**
	 * Count of bytes written, which is also the next write position. Bytes from _index to
	 * _capacity are not content.
	 */
	private int _index;
	private int _capacity;
	private boolean _closed;
	/**
	 * True once _buffer has been handed to an input stream. Then reset allocates a new array
	 * instead of letting later writes overwrite those bytes. Any growth also clears it, because
	 * growth switches to a new array.
	 */
	private boolean _shared;
	
    //-------------------------------------------------------------------------------------------
    //  INITIALIZATION INITIALIZATION
    //-------------------------------------------------------------------------------------------
	/**
	 * Creates a new byte array output stream. 
	 * The buffer capacity is 8192 bytes. 
	 * If more than 8192 bytes are written automatically capacity will be increased
     */
	public BytesOutputStream() {
		this(DEFAULT_INITIAL_BUFFER_SIZE);
	}
	/**
	 * Creates a new byte array output stream, with a buffer capacity of 
	 * the specified size, in bytes. 
	 * If more than the specified bytes are written automatically capacity will be increased
	 * @param initialBufferSize	The initial buffer size
	 */
	public BytesOutputStream(final int initialBufferSize) {
			// An initial size of 0 is accepted. The first write grows it to 0 * 2 + 1 = 1.
			_capacity = initialBufferSize;
			_buffer = new byte[_capacity];  
	}
	
    //-------------------------------------------------------------------------------------------
    //  WRITE
    //-------------------------------------------------------------------------------------------
	/**
	 * Writes the specified byte to this byte array output stream.
	 *
	 * @param datum the byte to be written
	 */	
	@Override
	public void write(final int datum) 
  	throws IOException {
		if (_closed) throw new IOException("BytesOutputStream closed!!!");
		
		if (_index >= _capacity) {
			// The +1 lets a zero capacity grow. For example, 8192 becomes 16385.
			_capacity = _capacity * 2 + 1;
			
			final byte[] tmp = new byte[_capacity];  
			System.arraycopy(_buffer, 0, tmp, 0, _index);
			_buffer = tmp;
			_shared = false;
		}
		_buffer[_index++] = (byte)datum;
	}
	/** 
	 * Writes length bytes from the specified byte array starting at offset to this stream.
	 *
	 * @param data - the data.
	 * @param offset - the start offset in the data.
	 * @param length - the number of bytes to write.
	 */	
	@Override
	public void write(final byte[] data, final int offset, final int length) 
	throws IOException{
		if (data == null) throw new NullPointerException();
		
		// Bounds are checked before the closed flag, so bad arguments on a closed stream raise
		// IndexOutOfBoundsException, not IOException.
		if (offset >= 0 && offset + length <= data.length && length >= 0) {
			if (_closed) throw new IOException("Stream closed");
	
			if (_index + length > _capacity) {
				// Adding length guarantees room in one step. With capacity 8192, _index 8000 and
				// length 500, the new capacity is 16884.
				_capacity = _capacity * 2 + length;
				  
				final byte[] tmp = new byte[_capacity];  
				System.arraycopy(_buffer, 0, tmp, 0, _index);
				_buffer = tmp;
				_shared = false;
			}
			System.arraycopy(data, offset, _buffer, _index, length);
			_index += length;
		}
		else {
		  	throw new IndexOutOfBoundsException();
		}
	}
    //-------------------------------------------------------------------------------------------
    //  CLOSE
    //-------------------------------------------------------------------------------------------
	/**
	 * Closes the stream. No more writes are allowed
	 */	
	@Override
	public void close() {
		// Only blocks write and reset. toByteArray, writeTo, toInputStream and toString keep
		// working on the written bytes.
		_closed = true;
	}
    //-------------------------------------------------------------------------------------------
    //  conversion methods
    //-------------------------------------------------------------------------------------------	
	/**
	 * Returns a copy of the bytes written so far.
	 * 
	 * @return byte[]	The written bytes
	 */
	public byte[] toByteArray() {
		// A new array of exactly _index bytes, unaffected by later writes.
		final byte[] result = new byte[_index];
		System.arraycopy(_buffer, 0, result, 0, _index);
		return result;
	}
	/** 
	 * Writes the complete contents of this stream to the specified output stream argument, as if by calling the output stream's write method using out.write(buf, 0, count).
	 * 
	 * @param out - the output stream to be written to.
	 */	
	public void writeTo(final OutputStream out) 
	throws IOException{
		// Writes straight from the internal array without an intermediate copy.
		out.write(_buffer, 0, _index);
	}
	/** 
	 * Creates an input stream meant to read from this stream's buffer
	 * @return the InputStream created from this stream's buffer
	 */	
	public InputStream toInputStream() {
		_shared = true;
		// Passes the internal array itself. The flag makes reset allocate a new one.
		return new BytesInputStream(_buffer, 0, _index);
	}
    //-------------------------------------------------------------------------------------------
    //  MISC
    //-------------------------------------------------------------------------------------------	
	/**
	 * Resets the buffer so you can use it again without
	 * throwing away and reallocating a new array, unless the buffer
	 * is shared with an input stream.
	 *
	 * @exception IOException If the stream is closed.
	 */
	public void reset() 
	throws IOException {
		if (_closed) throw new IOException("Stream closed");
		if (_shared) {
			  // The new array keeps the current capacity, not the initial size.
			  _buffer = new byte[_capacity];
			  _shared = false;
		}
		_index = 0;
	}
	/** 
	 * The current buffer length. Doesn't depend upon buffer capacity
	 * 
	 * @return int	Size of the buffer
	 */	
	public int getLength() {
		return _index;
	}	
	/** 
	 * Converts the buffer's contents into a String, one char per byte
	 * 
	 * @return String	The built string
	 */		
	@Override
	public String toString() {
		final StringBuffer outStr = new StringBuffer("");
		if (_buffer != null) for (int i = 0; i < _index; i++) outStr.append((char)(_buffer[i] & 0xFF));
		return outStr.toString();
	}
	
}
