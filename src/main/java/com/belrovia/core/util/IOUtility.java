/*
 * Collects a stream's bytes into memory before decoding them.
 */
package com.belrovia.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtility {
	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String convertStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, and the loop also stops on a read of 0.
		while ((length = inputStream.read(buffer)) > 0) {
			bytes.write(buffer, 0, length);
		}
		inputStream.close();
		// The bytes are decoded once at the end, so a multi-byte character split across two
		// buffers still decodes correctly.
		return bytes.toString("UTF-8");
	}
}
