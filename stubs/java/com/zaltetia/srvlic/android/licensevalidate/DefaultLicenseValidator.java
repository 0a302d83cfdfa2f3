/*
 * Stand-in for the maker's licence validator (com.zaltetia.srvlic.android), which is not served by
 * any registry. It always refuses: no licence can be validated here.
 */
package com.zaltetia.srvlic.android.licensevalidate;

import android.content.Context;

import com.zaltetia.srvlic.android.licensevalidate.name.IModuleNameComparer;

public class DefaultLicenseValidator {
	private IModuleNameComparer nameComparer;

	public DefaultLicenseValidator(Context context) {
	}

	public void setNameComparer(IModuleNameComparer comparer) {
		nameComparer = comparer;
	}

	public void validate(Object licenseRequest) throws Exception {
		throw new Exception("许可验证服务不可用");
	}
}
