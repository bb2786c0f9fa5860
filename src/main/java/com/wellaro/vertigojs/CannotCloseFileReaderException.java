/*
 * Unchecked wrapper for an IOException thrown while closing a file reader.
 */
package com.wellaro.vertigojs;

import java.io.IOException;

public class CannotCloseFileReaderException extends RuntimeException {
	private static final long serialVersionUID = 1087735166602041135L;

	public CannotCloseFileReaderException(IOException e) {
		super(e);
	}

}
