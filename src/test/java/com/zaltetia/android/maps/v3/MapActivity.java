/*
 * Creates the MapView and adds it at the harness's fixed W by H size, and only then forwards
 * onCreate. onDestroy reaches the view before the activity's own teardown.
 */
package com.zaltetia.android.maps.v3;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The host app's part: an activity holding an 800x600 MapView and passing on its life cycle.
 */
public class MapActivity extends Activity {
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView, new ViewGroup.LayoutParams(MapHarness.W, MapHarness.H));
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
