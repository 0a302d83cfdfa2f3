package com.galnelia.knife;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看照片：标题photoTitle，照片文件photoPath
 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		actionBar.setTitle(getIntent().getStringExtra("photoTitle"));
		actionBar.setDisplayHomeAsUpEnabled(true);
		ImageView imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		ImageLoader.getInstance().displayImage("file://" + getIntent().getStringExtra("photoPath"), imageViewPhoto);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
