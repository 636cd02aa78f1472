package com.by.smart.appkit.ota.dfu;

import java.io.IOException;

/**
 * Thrown when the hex file is invalid
 */
public class HexFileValidationException extends IOException {
	private static final long serialVersionUID = -6467104024030837875L;

	/**
	 * Extends IOException, so file-reading callers catch it with other I/O failures.
	 */
	public HexFileValidationException(String message) {
		super(message);
	}
}
