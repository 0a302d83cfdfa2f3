/*
 * Stand-in for the maker's licence client (com.zaltetia.srvlic.android), which is not served by any
 * registry. It reads a licence file; the stand-in validator refuses every licence.
 */
package com.zaltetia.srvlic.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseClient {
	public ILicense getLicense(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("许可文件不存在");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		final byte[] request = bytes.toByteArray();
		return new ILicense() {
			@Override
			public Object getLicenseRequest() {
				return request;
			}
		};
	}
}
