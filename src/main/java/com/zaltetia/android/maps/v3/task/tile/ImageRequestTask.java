/*
 * Carries the pixel size and map box of one image request: setRequestParams stores all six values
 * together and the getters read them back, each being zero until it is called.
 */
package com.zaltetia.android.maps.v3.task.tile;

import com.zaltetia.android.maps.v3.task.ListenableTask;
import com.zaltetia.android.maps.v3.task.TaskCallback;

/**
 * A request for one image of a dynamic layer: its pixel size and the map box it covers.
 */
public class ImageRequestTask extends ListenableTask {
	private int width;
	private int height;
	private double xMin;
	private double yMin;
	private double xMax;
	private double yMax;

	public ImageRequestTask(String taskKey, TaskCallback callback) {
		// The key and callback are handed on to ListenableTask unchanged.
		super(taskKey, callback);
	}

	/**
	 * Values are stored as given; nothing checks that min is below max or that the sizes are
	 * positive.
	 */
	public void setRequestParams(int width, int height, double xmin, double ymin, double xmax, double ymax) {
		this.width = width;
		this.height = height;
		this.xMin = xmin;
		this.yMin = ymin;
		this.xMax = xmax;
		this.yMax = ymax;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public double getxMin() {
		return xMin;
	}

	public double getyMin() {
		return yMin;
	}

	public double getxMax() {
		return xMax;
	}

	public double getyMax() {
		return yMax;
	}
}
