/*
 * Stand-in for the maker's licence client (com.zaltetia.srvlic.android), which is not served by any
 * registry: a parsed licence file. Its request is what DefaultLicenseValidator checks.
 */
package com.zaltetia.srvlic.android;

public interface ILicense {
	Object getLicenseRequest();
}
