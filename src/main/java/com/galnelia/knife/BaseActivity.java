package com.galnelia.knife;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens with an action bar; subclasses use actionBar right after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {
	protected ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
	}
}
