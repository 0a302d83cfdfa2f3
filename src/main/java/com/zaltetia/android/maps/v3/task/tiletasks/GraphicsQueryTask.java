/*
 * Carries the map box and resolution of one graphics query: setParameters stores them together and
 * the getters read them back, all zero until it has been called.
 */
package com.zaltetia.android.maps.v3.task.tiletasks;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.task.ListenableTask;
import com.zaltetia.android.maps.v3.task.TaskCallback;

/**
 * A query for the graphics of a view: its map box and resolution. The layer's callback runs the
 * query with its own latest draw context.
 */
public class GraphicsQueryTask extends ListenableTask {
	private double xMin;
	private double yMin;
	private double xMax;
	private double yMax;
	private double resolution;

	public GraphicsQueryTask(String taskKey, TaskCallback callback) {
		// The key and callback are handed on to ListenableTask unchanged.
		super(taskKey, callback);
	}

	public void setParameters(double xmin, double ymin, double xmax, double ymax, double resolution, DrawContext dc) {
		this.xMin = xmin;
		this.yMin = ymin;
		this.xMax = xmax;
		this.yMax = ymax;
		this.resolution = resolution;
	}

	public double getXMin() {
		return xMin;
	}

	public double getYMin() {
		return yMin;
	}

	public double getXMax() {
		return xMax;
	}

	public double getYMax() {
		return yMax;
	}

	public double getResolution() {
		return resolution;
	}
}
