/*
 * Namespace class, never instantiated, that holds the task types of tiled layers.
 */
package com.zaltetia.android.maps.v3.task;

import com.zaltetia.android.maps.v3.DrawContext;

/**
 * Tasks of tiled layers.
 */
public final class TileTasks {
	private TileTasks() {
	}

	/**
	 * One tile to fetch from the network. The layer's callback does the download when the task
	 * runs. The level is kept as given, because several tasks may share one draw context whose zoom
	 * changes between them.
	 */
	public static class TileTask extends ListenableTask {
		/**
		 * col, row and zoom stay 0 until setTile is called, so setTile has to run before the task
		 * is submitted.
		 */
		private int col;
		private int row;
		private int zoom;
		private String tileKey;
		private DrawContext drawContext;

		public TileTask(String taskKey, TaskCallback callback) {
			super(taskKey, callback);
		}

		/**
		 * Sets all five fields at once; the draw context is kept by reference, while the level is
		 * copied in as a plain int.
		 */
		public void setTile(int col, int row, int zoom, String tileKey, DrawContext drawContext) {
			this.col = col;
			this.row = row;
			this.zoom = zoom;
			this.tileKey = tileKey;
			this.drawContext = drawContext;
		}

		public int getCol() {
			return col;
		}

		public int getRow() {
			return row;
		}

		public int getZoom() {
			return zoom;
		}

		public String getTileKey() {
			return tileKey;
		}

		public DrawContext getDrawContext() {
			return drawContext;
		}
	}
}
