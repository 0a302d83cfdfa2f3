/*
 * Renders and fetches map tiles laid out on a grid of columns and rows per zoom level, which
 * TileInfo describes. draw maps the current view to a tile range at the truncated zoom and paints
 * each tile's texture from the texture cache. When a tile is missing, it falls back to a scaled
 * part of a coarser tile. update hands a TileUpdateTask to a background executor, which fills
 * missing tiles from local bytes, then the subclass cache, and finally by submitting download
 * tasks whose futures are tracked in pendingFutures. InternetTileCallback stores each finished
 * download and asks the map to redraw. setTileInfo and initLayer must both have run before
 * anything is drawn or requested, and tileCache stays null until the first update pass.
 */
package com.zaltetia.android.maps.v3.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.graphics.TileRenderer;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.support.TextureCache;
import com.zaltetia.android.maps.v3.task.ListenableTask;
import com.zaltetia.android.maps.v3.task.TaskCallback;
import com.zaltetia.android.maps.v3.task.TileTasks;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Tile addresses are (col, row, zoom). Columns grow with x from originX, and rows grow as y falls
 * below originY, both measured in tile spans at the resolution of that zoom level.
 */
public abstract class TiledLayer extends Layer {

    /**
     * Grid description set by subclasses through setTileInfo; while it is null, draw and update
     * only log and return.
     */
    private TileInfo tileInfo = null;
    /**
     * Texture cache taken from the map surface on the first update pass that has a visible area;
     * draw paints nothing while it is still null.
     */
    private TextureCache tileCache = null;
    /**
     * Downloads in flight, keyed by the string from buildKey; a key here stops a second request
     * for the same tile. Entries leave when the callback runs, or when a later pass no longer
     * needs them and cancels them.
     */
    private ConcurrentHashMap<String, Future<?>> pendingFutures = new ConcurrentHashMap<String, Future<?>>();
    /**
     * Scratch map for one pass: it holds the futures the pass still wants and replaces the
     * contents of pendingFutures at the end of the pass.
     */
    private ConcurrentHashMap<String, Future<?>> nextFutures = new ConcurrentHashMap<String, Future<?>>();
    /**
     * Future of the most recent TileUpdateTask, cancelled with interruption when the next update
     * starts.
     */
    private Future<?> updateFuture = null;
    private TileUpdateTask updateTask = null;
    /**
     * One callback shared by every tile download task; it is created on the first update pass.
     */
    private InternetTileCallback taskCallback;

    public TiledLayer(String url) {
        super(url);
    }

    /**
     * Paints the tiles covering the screen using only textures already in tileCache. It never
     * requests tiles, so missing ones appear after an update pass has fetched them and refresh has
     * triggered another draw.
     */
    @Override
    protected void draw(DrawContext drawContext) {
        try {
            // A layer that failed to load, is not yet initialized or has no grid falls through to
            // the log branch below.
            if (isInitialized()
                    && getStatus() != EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED
                    && tileInfo != null) {
                // get visible levels
                int zoom = (int) drawContext.getZoom();
                int minLevel = getMinLevel();
                int maxLevel = getMaxLevel();
                // zoom is the view zoom truncated toward zero, so 3.7 uses level 3. It must lie
                // within minLevel and maxLevel and below the grid's level count, since
                // resolutions[zoom] is read next.
                if (zoom <= maxLevel && zoom >= minLevel
                        && zoom < tileInfo.levels) {

                    // 计算屏幕内有哪些瓦片
                    double[] resolutions = tileInfo.getResolution();
                    if (resolutions != null) {
                        double resolution = resolutions[zoom];

                        // get visible envelope
                        Envelope fullExtent = getFullExtent();
                        if (fullExtent != null && !fullExtent.isEmpty()) {
                            // Builds the ground rectangle seen on screen from the view center,
                            // this level's resolution and the screen size in pixels. Unlike
                            // update, draw keeps the whole screen rectangle rather than its
                            // intersection with the full extent, so cells beyond the extent simply
                            // have no texture.
                            Envelope env = MapUtils.createEnvelope(
                                    drawContext.getCenterX(),
                                    drawContext.getCenterY(), resolution,
                                    drawContext.getWidth(),
                                    drawContext.getHeight());
                            if (env.intersects(fullExtent)) {
                                // tileCache is set only by an update pass, so nothing is drawn
                                // before the first one.
                                if (tileCache != null) {
                                    // Ground size of one tile at this level; for example,
                                    // resolution 2.0 and 256 pixel tiles give 512 units.
                                    double span_x = resolution
                                            * tileInfo.getTileWidth();
                                    double span_y = resolution
                                            * tileInfo.getTileHeight();
                                    // calculate tile columns and rows
                                    int colMin = (int) ((env.getxMin() - tileInfo
                                            .getOriginx()) / span_x);
                                    // colMin truncates the left edge's offset in tile widths.
                                    // colMax rounds the right edge down, or takes one less when
                                    // the edge falls exactly on a tile boundary, so a tile that
                                    // only touches the edge is left out. With origin 0 and span
                                    // 512, xMax 1024 gives 2.0 and colMax 1, while xMax 1100 gives
                                    // 2.15 and colMax 2.
                                    double colMax_d = (env.getxMax() - tileInfo
                                            .getOriginx()) / span_x;
                                    int colMax;
                                    if (colMax_d > Math.floor(colMax_d))
                                        colMax = (int) Math.floor(colMax_d);
                                    else
                                        colMax = (int) Math.floor(colMax_d) - 1;
                                    // Rows count downward from originY, so the top edge yMax gives
                                    // rowMin and the bottom edge yMin gives rowMax, with the same
                                    // boundary rule as colMax.
                                    int rowMin = (int) ((tileInfo.getOriginy() - env
                                            .getyMax()) / span_y);
                                    double rowMax_d = (tileInfo.getOriginy() - env
                                            .getyMin()) / span_y;
                                    int rowMax;
                                    if (rowMax_d > Math.floor(rowMax_d))
                                        rowMax = (int) Math.floor(rowMax_d);
                                    else
                                        rowMax = (int) Math.floor(rowMax_d) - 1;

                                    // draw tiles contains the screen
                                    for (int row = rowMin; row <= rowMax; row++) {
                                        for (int col = colMin; col <= colMax; col++) {
                                            String key = buildKey(col, row, zoom);
                                            int image = tileCache
                                                    .getTextureId(key);
                                            // A result of -1 from getTextureId is taken to mean
                                            // there is no texture for this key.
                                            if (image == -1) {
                                                // 找父瓦片
                                                int levelsToTry = zoom - minLevel;
                                                int factor = 2;
                                                for (int step = 0; step < levelsToTry; step++) {
                                                    int col_try = col / factor;
                                                    int row_try = row / factor;
                                                    int z_try = zoom
                                                            - (step + 1);
                                                    String key_try = buildKey(
                                                            col_try, row_try,
                                                            z_try);
                                                    int parentImage = tileCache
                                                            .getTextureId(key_try);
                                                    if (parentImage != -1) {
                                                        // The child covers 1/factor of the parent's texture,
                                                        // offset by the fractional part of col / factor. For
                                                        // col 5, row 6 at factor 2, the parent is (2, 3) and
                                                        // the texture part is left 0.5, top 0.0, right 1.0,
                                                        // bottom 0.5. At factor 4 the parent is (1, 1) and
                                                        // left becomes 0.25.
                                                        float tileLeft = col
                                                                / (float) factor
                                                                - col / factor;
                                                        float tileTop = row
                                                                / (float) factor
                                                                - row / factor;
                                                        float tileRight = tileLeft
                                                                + 1.0f / factor;
                                                        float tileBottom = tileTop
                                                                + 1.0f / factor;
                                                        TileRenderer engine = TileRenderer
                                                                .getInstance();
                                                        // The target is the child cell's own ground
                                                        // rectangle (xmin, ymin, xmax, ymax), so the chosen
                                                        // part of the parent is stretched over it.
                                                        engine.drawTileByGeo(
                                                                parentImage,
                                                                drawContext,
                                                                col * span_x
                                                                        + tileInfo
                                                                                .getOriginx(),
                                                                tileInfo
                                                                        .getOriginy()
                                                                        - ((row + 1) * span_y),
                                                                (col + 1)
                                                                        * span_x
                                                                        + tileInfo
                                                                                .getOriginx(),
                                                                tileInfo
                                                                        .getOriginy()
                                                                        - row
                                                                        * span_y,
                                                                tileLeft,
                                                                tileTop,
                                                                tileRight,
                                                                tileBottom);
                                                        // Stops at the nearest coarser level that has a
                                                        // texture; if none is found down to minLevel, the
                                                        // cell stays empty this frame.
                                                        break;
                                                    } else {
                                                        factor *= 2;
                                                    }
                                                }
                                            } else {
                                                // A tile drawn at its own level uses its full
                                                // texture, 0 to 1 in both directions.
                                                float tileLeft = 0;
                                                float tileTop = 0;
                                                float tileRight = 1.0f;
                                                float tileBottom = 1.0f;
                                                TileRenderer engine = TileRenderer
                                                        .getInstance();
                                                engine.drawTileByGeo(
                                                        image,
                                                        drawContext,
                                                        col
                                                                * span_x
                                                                + tileInfo
                                                                        .getOriginx(),
                                                        tileInfo.getOriginy()
                                                                - ((row + 1) * span_y),
                                                        (col + 1) * span_x
                                                                + tileInfo
                                                                        .getOriginx(),
                                                        tileInfo.getOriginy()
                                                                - row * span_y,
                                                        tileLeft, tileTop,
                                                        tileRight, tileBottom);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

            } else {
                Log.d(getClass().getName(), "The layer is loaded with errors.");
            }
        } catch (Exception e) {
            // Any exception ends this frame's drawing for the layer and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh background pass for the current view. It applies the same level and extent
     * checks as draw, but cuts the screen rectangle to the full extent so tiles outside it are
     * never requested.
     */
    @Override
    protected void update(DrawContext drawContext) {
        try {
            if (isInitialized()
                    && getStatus() != EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED
                    && tileInfo != null) {

                // get visible level
                int zoom = (int) drawContext.getZoom();
                int minLevel = getMinLevel();
                int maxLevel = getMaxLevel();
                if (zoom <= maxLevel && zoom >= minLevel
                        && zoom < tileInfo.levels) {
                    double[] resolutions = tileInfo.getResolution();
                    if (resolutions != null) {
                        double resolution = resolutions[zoom];

                        // get visible envelope
                        Envelope fullExtent = getFullExtent();
                        if (fullExtent != null && !fullExtent.isEmpty()) {
                            Envelope env = MapUtils.createEnvelope(
                                    drawContext.getCenterX(),
                                    drawContext.getCenterY(), resolution,
                                    drawContext.getWidth(),
                                    drawContext.getHeight());
                            // An empty intersection means the view lies wholly outside the layer,
                            // and no pass is started.
                            env = env.intersection(fullExtent);
                            if (!env.isEmpty()) {
                                MapRenderer mapSurface = drawContext.getMapSurface();
                                // The texture cache and callback are set up before the pass is
                                // submitted, because the task reads both from the layer.
                                if (tileCache == null)
                                    tileCache = mapSurface.getTileCache();
                                if (taskCallback == null)
                                    taskCallback = new InternetTileCallback();

                                // cancel previous update task
                                if (updateFuture != null)
                                    updateFuture.cancel(true);
                                // Each pass gets its own TileUpdateTask, so a cancelled pass that
                                // is still running keeps its own envelope, zoom and context.
                                updateTask = new TileUpdateTask();
                                updateTask.configure(env, zoom, drawContext);
                                // cancel(true) interrupts the previous pass if it is running.
                                // Downloads it already queued stay in pendingFutures until the new
                                // pass decides which to keep.
                                updateFuture = getSingleExecutor().submit(
                                        updateTask);
                            }
                        }
                    }
                }
            } else {
                Log.d(getClass().getName(), "The layer is loaded with errors.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same pending-download bookkeeping as TileUpdateTask, but on the calling thread. At
     * the current level it only submits downloads for tiles missing from tileCache, without trying
     * getTileFromLocal or getTileFromCache first; coarser levels still go through
     * loadCoarserLevels.
     */
    protected void update2(DrawContext drawContext) {
        try {
            if (isInitialized()
                    && getStatus() != EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED
                    && tileInfo != null) {

                // get visible level
                int zoom = (int) drawContext.getZoom();
                int minLevel = getMinLevel();
                int maxLevel = getMaxLevel();
                if (zoom <= maxLevel && zoom >= minLevel
                        && zoom < tileInfo.levels) {
                    double[] resolutions = tileInfo.getResolution();
                    if (resolutions != null) {
                        double resolution = resolutions[zoom];

                        // get visible envelope
                        Envelope fullExtent = getFullExtent();
                        if (fullExtent != null && !fullExtent.isEmpty()) {
                            Envelope env = MapUtils.createEnvelope(
                                    drawContext.getCenterX(),
                                    drawContext.getCenterY(), resolution,
                                    drawContext.getWidth(),
                                    drawContext.getHeight());
                            env = env.intersection(fullExtent);
                            if (!env.isEmpty()) {
                                MapRenderer mapSurface = drawContext.getMapSurface();
                                if (tileCache == null)
                                    tileCache = mapSurface.getTileCache();
                                if (taskCallback == null)
                                    taskCallback = new InternetTileCallback();

                                double span_x = resolution
                                        * tileInfo.getTileWidth();
                                double span_y = resolution
                                        * tileInfo.getTileHeight();

                                // calculate tile columns and rows
                                int colMin = (int) ((env.getxMin() - tileInfo
                                        .getOriginx()) / span_x);
                                double colMax_d = (env.getxMax() - tileInfo
                                        .getOriginx()) / span_x;
                                int colMax;
                                if (colMax_d > Math.floor(colMax_d))
                                    colMax = (int) Math.floor(colMax_d);
                                else
                                    colMax = (int) Math.floor(colMax_d) - 1;
                                int rowMin = (int) ((tileInfo.getOriginy() - env
                                        .getyMax()) / span_y);
                                double rowMax_d = (tileInfo.getOriginy() - env
                                        .getyMin()) / span_y;
                                int rowMax;
                                if (rowMax_d > Math.floor(rowMax_d))
                                    rowMax = (int) Math.floor(rowMax_d);
                                else
                                    rowMax = (int) Math.floor(rowMax_d) - 1;

                                // request tiles covering the screen
                                for (int row = rowMin; row <= rowMax; row++) {
                                    for (int col = colMin; col <= colMax; col++) {
                                        String key = buildKey(col, row, zoom);
                                        // A tile already in the texture cache needs nothing.
                                        // Otherwise a new download is submitted unless one is
                                        // pending, and either way its future ends up in
                                        // nextFutures.
                                        if (!tileCache.contains(key)) {
                                            if (!pendingFutures
                                                    .containsKey(key)) {
                                                final TileTasks.TileTask task = new TileTasks.TileTask(
                                                        key, taskCallback);
                                                task.setTile(col, row, zoom, key,
                                                        drawContext);
                                                // A null future is not recorded, so the tile can be
                                                // requested again on the next pass.
                                                Future<?> future = getServiceExecutor()
                                                        .submit(task);
                                                if (future != null)
                                                    nextFutures.put(key, future);
                                            } else {
                                                // Moving the future out of pendingFutures keeps it
                                                // from being cancelled below. A task that finished
                                                // since the check has already left the map.
                                                Future<?> pending = pendingFutures.remove(key);
                                                if (pending != null)
                                                    nextFutures.put(key, pending);
                                            }
                                        }
                                    }
                                }

                                // Anything still in pendingFutures was not wanted by this pass,
                                // such as tiles no longer on screen, so those downloads are
                                // cancelled.
                                for (String k : pendingFutures.keySet()) {
                                    Future<?> future = pendingFutures.get(k);
                                    if (future != null)
                                        future.cancel(true);
                                }
                                pendingFutures.clear();

                                // The carried-over and new futures become the pending set for the
                                // next pass and for the callback, which removes keys as tasks end.
                                pendingFutures.putAll(nextFutures);
                                nextFutures.clear();

                                // Load coarser levels
                                DrawContext newDC = new DrawContext();
                                // loadCoarserLevels calls setZoom on the context it receives, so
                                // it gets newDC and the caller's drawContext keeps its zoom.
                                newDC.copyValue(drawContext);
                                loadCoarserLevels(zoom, env, newDC);

                            }
                        }
                    }
                }
            } else {
                Log.d(getClass().getName(), "The layer is loaded with errors.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    /**
     * Gives the layer an id if it has none, so keys from buildKey carry it. It then reports the
     * current status to a listener if one is set, and only then marks the layer initialized, which
     * draw and update wait for.
     */
    @Override
    protected void initLayer() {
        if (getID() <= 0)
            createID();

        EzMap.OnStatusChangeListener listener = getStatusChangeListener();
        if (listener != null)
            listener.onStatusChanged(getStatus());

        setInitialized(true);
    }

    /**
     * Must be called by the subclass before anything is drawn or requested.
     */
    protected void setTileInfo(TileInfo tileInfo) {
        this.tileInfo = tileInfo;
    }

    /**
     * Returns stored bytes for a tile, or null when there are none; it is tried after
     * getTileFromLocal and before any download.
     */
    protected abstract byte[] getTileFromCache(int zoom, int col, int row);

    /**
     * Called from InternetTileCallback after a download task ends; null leaves the tile missing
     * until a later pass requests it again.
     */
    protected abstract byte[] getTileFromInternet(int zoom, int col, int row);

    /**
     * First source tried by loadCoarserLevels and TileUpdateTask; null, or bytes that do not
     * decode, move on to getTileFromCache.
     */
    protected abstract byte[] getTileFromLocal(int zoom, int col, int row);

    /**
     * Receives the raw bytes of a downloaded tile, after they have decoded and entered tileCache.
     */
    protected abstract void updateCache(int zoom, int col, int row, byte[] bytes);

    /**
     * Key shared by the texture cache, pendingFutures and the download tasks. Layer id 3, col 5,
     * row 6 and zoom 4 give Layer3_5_6_4; the id prefix keeps the tiles of different layers apart
     * in one cache.
     */
    private String buildKey(int col, int row, int zoom) {
        StringBuilder key = new StringBuilder(100);
        key.append("Layer");
        key.append(getID());
        key.append("_");
        key.append(col);
        key.append('_');
        key.append(row);
        key.append('_');
        key.append(zoom);

        return key.toString();
    }

    /**
     * Fills the two levels just below zoom over the same envelope, giving draw parents to fall
     * back on while current-level tiles arrive. Each missing tile is tried from local bytes, then
     * the subclass cache, and only then downloaded.
     */
    private void loadCoarserLevels(int zoom, Envelope env,
                                   DrawContext drawContext) {
        int minLevel = getMinLevel();
        int maxLevel = getMaxLevel();
        for (int i = 0; i < 2; i++) {
            zoom--;
            // zoom is decreased before the check, so for zoom 5 the levels tried are 4 and 3; with
            // minLevel 4, only level 4 is loaded.
            if (zoom > maxLevel || zoom < minLevel)
                continue;

            double resolution = tileInfo.getResolution()[zoom];
            double span_x = resolution * tileInfo.tileWidth;
            double span_y = resolution * tileInfo.tileHeight;

            // calculate tile columns and rows
            int colMin = (int) ((env.getxMin() - tileInfo.originX) / span_x);
            // Same column and row rules as in draw, but with this coarser level's larger tile
            // span.
            double colMax_d = (env.getxMax() - tileInfo.originX) / span_x;
            int colMax;
            if (colMax_d > Math.floor(colMax_d))
                colMax = (int) Math.floor(colMax_d);
            else
                colMax = (int) Math.floor(colMax_d) - 1;
            int rowMin = (int) ((tileInfo.getOriginy() - env.getyMax()) / span_y);
            double rowMax_d = (tileInfo.getOriginy() - env.getyMin()) / span_y;
            int rowMax;
            if (rowMax_d > Math.floor(rowMax_d))
                rowMax = (int) Math.floor(rowMax_d);
            else
                rowMax = (int) Math.floor(rowMax_d) - 1;

            // load tiles covering the screen
            for (int row = rowMin; row <= rowMax; row++) {
                for (int col = colMin; col <= colMax; col++) {
                    String key = buildKey(col, row, zoom);
                    if (!tileCache.contains(key)) {
                        // A null result, or bytes that do not decode, fall through to the next
                        // source.
                        byte[] bytes = getTileFromLocal(zoom, col, row);
                        if (bytes != null) {
                            Bitmap tile = BitmapFactory.decodeByteArray(bytes,
                                    0, bytes.length);
                            if (tile != null) {
                                tileCache.put(key, tile);
                                // update screen
                                MapRenderer mapSurface = getMapSurface();
                                // Each tile added triggers its own refresh(false), so the map can
                                // draw it right away.
                                if (mapSurface != null) {
                                    mapSurface.refresh(false);
                                }
                                continue;
                            }
                        }

                        bytes = getTileFromCache(zoom, col, row);
                        if (bytes != null) {
                            Bitmap tile = BitmapFactory.decodeByteArray(bytes,
                                    0, bytes.length);
                            if (tile != null) {
                                tileCache.put(key, tile);
                                // update screen
                                MapRenderer mapSurface = getMapSurface();
                                if (mapSurface != null) {
                                    mapSurface.refresh(false);
                                }
                                continue;
                            }
                        }

                        // request internet
                        if (!pendingFutures.containsKey(key)) {
                            // These futures go straight into pendingFutures, outside the
                            // nextFutures swap, so the next pass's cancel loop drops them unless
                            // they were carried over.
                            final TileTasks.TileTask task = new TileTasks.TileTask(
                                    key, taskCallback);
                            // setZoom changes the context passed in, which the caller created
                            // separately for this call.
                            drawContext.setZoom(zoom);
                            task.setTile(col, row, zoom, key, drawContext);
                            Future<?> future = getServiceExecutor().submit(
                                    task);
                            pendingFutures.put(key, future);
                        }
                    }

                }
            }
        }
    }

    /**
     * Fixed description of the tile grid: the ground position of column 0 and row 0, the level
     * count, the tile size in pixels, and per-level scale and resolution arrays indexed by zoom.
     */
    public static class TileInfo {
        private double originX = 0;
        private double originY = 0;
        private int levels = 0;
        private int dpi = 0;
        private int tileWidth = 0;
        private int tileHeight = 0;
        private double[] scale = null;
        private double[] resolution = null;

        /**
         * Keeps the caller's arrays as given. draw multiplies resolution[zoom] by the tile size in
         * pixels to get a tile's ground span.
         */
        public TileInfo(double originx, double originy, double[] scale,
                        double[] res, int levels, int dpi, int tileWidth,
                        int tileHeight) {
            this.originX = originx;
            this.originY = originy;
            this.levels = levels;
            this.dpi = dpi;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            this.scale = scale;
            this.resolution = res;
        }

        public double getOriginx() {
            return originX;
        }

        public double getOriginy() {
            return originY;
        }

        public int getLevels() {
            return levels;
        }

        public int getDpi() {
            return dpi;
        }

        public int getTileWidth() {
            return tileWidth;
        }

        public int getTileHeight() {
            return tileHeight;
        }

        public double[] getScale() {
            return scale;
        }

        /**
         * Returns NaN when the array is null or the index is at or past its end; a negative index
         * still throws.
         */
        public double getScale(int index) {
            return (scale != null && index < scale.length) ? scale[index]
                    : Double.NaN;
        }

        public double[] getResolution() {
            return resolution;
        }

        /**
         * Same bounds rule as getScale(int): NaN for a null array or an index at or past the
         * length.
         */
        public double getResolution(int index) {
            return (resolution != null && index < resolution.length) ? resolution[index]
                    : Double.NaN;
        }
    }

    /**
     * One background pass for a single view. It looks up each missing tile at its zoom from local
     * bytes, then the subclass cache, then by download. It merges pending downloads through
     * nextFutures as update2 does, and finally loads coarser levels.
     */
    private class TileUpdateTask extends ListenableTask {
        private Envelope envelope;
        private int zoom;
        private DrawContext drawContext;

        @Override
        public void run() {
            try {

                double[] resolutions = tileInfo.getResolution();
                if (resolutions != null) {
                    // zoom was checked against the level range in update before this pass was
                    // configured.
                    double resolution = resolutions[zoom];

                    double span_x = resolution * tileInfo.getTileWidth();
                    double span_y = resolution * tileInfo.getTileHeight();

                    // calculate tile columns and rows
                    int colMin = (int) ((envelope.getxMin() - tileInfo
                            .getOriginx()) / span_x);
                    double colMax_d = (envelope.getxMax() - tileInfo
                            .getOriginx()) / span_x;
                    int colMax;
                    if (colMax_d > Math.floor(colMax_d))
                        colMax = (int) Math.floor(colMax_d);
                    else
                        colMax = (int) Math.floor(colMax_d) - 1;
                    int rowMin = (int) ((tileInfo.getOriginy() - envelope
                            .getyMax()) / span_y);
                    double rowMax_d = (tileInfo.getOriginy() - envelope
                            .getyMin()) / span_y;
                    int rowMax;
                    if (rowMax_d > Math.floor(rowMax_d))
                        rowMax = (int) Math.floor(rowMax_d);
                    else
                        rowMax = (int) Math.floor(rowMax_d) - 1;

                    // load tiles covering the screen
                    for (int row = rowMin; row <= rowMax; row++) {
                        for (int col = colMin; col <= colMax; col++) {
                            String key = buildKey(col, row, zoom);
                            // Only tiles absent from tileCache are looked up. Each successful
                            // decode is cached, followed by refresh(false) and a jump to the next
                            // cell.
                            if (!tileCache.contains(key)) {
                                byte[] bytes = getTileFromLocal(zoom, col, row);
                                if (bytes != null) {
                                    Bitmap tile = BitmapFactory.decodeByteArray(
                                            bytes, 0, bytes.length);
                                    if (tile != null) {
                                        tileCache.put(key, tile);
                                        // update screen
                                        MapRenderer mapSurface = getMapSurface();
                                        if (mapSurface != null) {
                                            mapSurface.refresh(false);
                                        }
                                        continue;
                                    }
                                }

                                bytes = getTileFromCache(zoom, col, row);
                                if (bytes != null) {
                                    Bitmap tile = BitmapFactory.decodeByteArray(
                                            bytes, 0, bytes.length);
                                    if (tile != null) {
                                        tileCache.put(key, tile);
                                        // update screen
                                        MapRenderer mapSurface = getMapSurface();
                                        if (mapSurface != null) {
                                            mapSurface.refresh(false);
                                        }
                                        continue;
                                    }
                                }

                                // request internet
                                if (!pendingFutures.containsKey(key)) {
                                    // Downloads carry this pass's drawContext, which the callback
                                    // later uses to reach the map surface.
                                    final TileTasks.TileTask task = new TileTasks.TileTask(
                                            key, taskCallback);
                                    task.setTile(col, row, zoom, key, drawContext);
                                    Future<?> future = getServiceExecutor()
                                            .submit(task);
                                    if (future != null)
                                        nextFutures.put(key, future);
                                } else {
                                    // Same carry-over rule as in update2.
                                    Future<?> pending = pendingFutures.remove(key);
                                    if (pending != null)
                                        nextFutures.put(key, pending);
                                }
                            }
                        }
                    }

                    // Cancels downloads this pass did not ask for, then installs the new pending
                    // set.
                    for (String k : pendingFutures.keySet()) {
                        Future<?> future = pendingFutures.get(k);
                        if (future != null)
                            future.cancel(true);
                    }
                    pendingFutures.clear();

                    pendingFutures.putAll(nextFutures);
                    nextFutures.clear();

                    // Load coarser levels
                    DrawContext newDC = new DrawContext();
                    // A separate context for the coarser levels, since loadCoarserLevels changes
                    // the zoom on the one it receives.
                    newDC.copyValue(drawContext);
                    loadCoarserLevels(zoom, envelope, newDC);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Must be called before the task is submitted.
         */
        public void configure(Envelope env, int zoom, DrawContext drawContext) {
            this.envelope = env;
            this.zoom = zoom;
            this.drawContext = drawContext;
        }
    }

    /**
     * Runs when a download task ends and stores the tile under the task's tile key. The cast holds
     * because every TileTask built in this class is given this callback.
     */
    private class InternetTileCallback implements TaskCallback {
        @Override
        public void onTaskFinished(ListenableTask task) {
            TileTasks.TileTask t = (TileTasks.TileTask) task;
            int col = t.getCol();
            int row = t.getRow();
            int zoom = t.getZoom();
            DrawContext drawContext = t.getDrawContext();
            // Without a context there is no map surface to refresh, so nothing is stored, but the
            // key is still dropped from pendingFutures below.
            if (drawContext != null) {
                // Fetches the bytes again through the subclass.
                byte[] bytes = getTileFromInternet(zoom, col, row);
                if (bytes != null) {
                    Bitmap tile = BitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length);
                    // The texture goes into tileCache before the refresh, so the redraw it
                    // triggers finds the new tile.
                    if (tile != null) {
                        tileCache.put(t.getTileKey(), tile);

                        updateCache(zoom, col, row, bytes);

                        // update screen
                        MapRenderer mapSurface = drawContext.getMapSurface();
                        if (mapSurface != null) {
                            mapSurface.refresh(false);
                        }
                    }
                }
            }
            // The task is no longer pending once it ends, whether its tile decoded or not, so a
            // failed tile is requested again by the next pass. Its key is the same string that
            // buildKey gave both to the task key and the tile key.
            if (pendingFutures != null)
                pendingFutures.remove(t.getTaskKey());
        }
    }
}
