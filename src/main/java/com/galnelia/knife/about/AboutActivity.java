package com.galnelia.knife.about;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.galnelia.knife.App;
import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;

/**
 * 关于：软件名称及版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		actionBar.setTitle("关于");
		actionBar.setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.app_name) + " V" + App.getVersion());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
