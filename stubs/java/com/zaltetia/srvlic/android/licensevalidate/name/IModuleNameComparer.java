/*
 * Stand-in for the maker's licence client (com.zaltetia.srvlic.android), which is not served by any
 * registry: decides which module names a licence may name.
 */
package com.zaltetia.srvlic.android.licensevalidate.name;

public interface IModuleNameComparer {
	boolean isLegalModuleName(String moduleName);
}
