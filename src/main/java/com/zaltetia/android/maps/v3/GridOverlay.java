/*
 * Draws a screen-sized grid of faint lines and, over it, a cross whose arms grow with the map
 * tilt, using the shader handles supplied by DrawContext. draw rebuilds the grid arrays only when
 * the view size changes and stores that size in cachedWidth and cachedHeight. On every call it
 * copies the arrays into new direct buffers and issues one GL_LINES draw. It then calls
 * drawTiltPlane, which sizes the cross from that cached size, so the cross always matches the grid
 * just drawn.
 */
package com.zaltetia.android.maps.v3;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GridOverlay {
    private FloatBuffer lineBuffer = null;
    private FloatBuffer colorBuffer = null;
    /**
     * Grid geometry uses 8 floats per line, two vertices of 4 floats each; only x, y and z are
     * written, so the 4th slot of each vertex stays 0. Colours use the same indexing, with one
     * RGBA per vertex.
     */
    private float[] lineVertices = null;
    private float[] lineColors = null;
    /**
     * View size the arrays were last built for; draw compares it with the current size to decide
     * on a rebuild.
     */
    private int cachedWidth, cachedHeight;
    /**
     * Pixel distance between neighbouring grid lines; it also divides the half-width and
     * half-height when lines are counted.
     */
    private int gridSpacing = 16;

    public void draw(DrawContext dc) {
        if (dc == null) {
            return;
        }
        int width = dc.getWidth();
        int height = dc.getHeight();
        // Arrays are rebuilt on the first call or after a resize; otherwise the cached geometry is
        // reused.
        if (lineVertices == null || lineColors == null ||
                width != cachedWidth || height != cachedHeight) {
            // Lines per axis are 2 * (half size / spacing) + 1 with integer division. For example,
            // width 1080 gives 33 + 33 + 1 = 67 vertical lines and height 1920 gives 60 + 60 + 1 =
            // 121 horizontal ones.
            int totalLineNum = (width/2/gridSpacing+width/2/gridSpacing+1)
                    +(height/2/gridSpacing+height/2/gridSpacing+1);
            lineVertices = new float[totalLineNum * 2 * 4];
            lineColors = new float[totalLineNum * 2 * 4];
            // Offset of the first line from the centre is the line count halved and then scaled,
            // e.g. 67 / 2 * 16 = 528. The vertical lines therefore run from 528 down to 528 - 66 *
            // 16 = -528, symmetric about 0.
            int centerX = width/2/gridSpacing+width/2/gridSpacing+1;
            centerX = centerX / 2 * gridSpacing;
            int centerY = height/2/gridSpacing+height/2/gridSpacing+1;
            centerY = centerY / 2 * gridSpacing;

            // edit vertex positions :as to every lines
            // every line has two points
            int numOfHLine = height/2/gridSpacing+height/2/gridSpacing+1;
            {
                // Each horizontal line spans the full width at one y value, stepping down one
                // spacing per line from centerY.
                for(int i = 0; i < numOfHLine; ++i) {
                    lineVertices[i * 8 + 0] = -width / 2;
                    lineVertices[i * 8 + 1] = centerY - i * gridSpacing;
                    lineVertices[i * 8 + 2] = 0.0F;
                    lineVertices[i * 8 + 4] = width / 2;
                    lineVertices[i * 8 + 5] = centerY - i * gridSpacing;
                    lineVertices[i * 8 + 6] = 0.0F;

                    // transparent
                    lineColors[i * 8 + 0] = 0.74F;
                    lineColors[i * 8 + 1] = 0.74F;
                    lineColors[i * 8 + 2] = 0.74F;
                    lineColors[i * 8 + 3] = 0.0F;

                    lineColors[i * 8 + 4] = 0.74F;
                    lineColors[i * 8 + 5] = 0.74F;
                    lineColors[i * 8 + 6] = 0.74F;
                    lineColors[i * 8 + 7] = 0.0F;
                }
            }
            {
                // vertical lines follow the horizontal ones
                int numOfVLine = width/2/gridSpacing+width/2/gridSpacing+1;
                // Vertical lines are stored after the numOfHLine horizontal ones, each running
                // from the top edge to the bottom edge at one x value.
                for(int i = 0; i < numOfVLine; ++i) {
                    lineVertices[(numOfHLine + i) * 8 + 0] = centerX - i * gridSpacing;
                    lineVertices[(numOfHLine + i) * 8 + 1] = height / 2;
                    lineVertices[(numOfHLine + i) * 8 + 2] = 0.0F;
                    lineVertices[(numOfHLine + i) * 8 + 4] = centerX - i * gridSpacing;
                    lineVertices[(numOfHLine + i) * 8 + 5] = -height / 2;
                    lineVertices[(numOfHLine + i) * 8 + 6] = 0.0F;

                    // transparent
                    lineColors[(numOfHLine + i) * 8 + 0] = 0.74F;
                    lineColors[(numOfHLine + i) * 8 + 1] = 0.74F;
                    lineColors[(numOfHLine + i) * 8 + 2] = 0.74F;
                    lineColors[(numOfHLine + i) * 8 + 3] = 0.0F;

                    lineColors[(numOfHLine + i) * 8 + 4] = 0.74F;
                    lineColors[(numOfHLine + i) * 8 + 5] = 0.74F;
                    lineColors[(numOfHLine + i) * 8 + 6] = 0.74F;
                    lineColors[(numOfHLine + i) * 8 + 7] = 0.0F;
                }
            }
            // The size is cached only after both arrays are filled, so the next call with the same
            // size skips this block.
            cachedHeight = height;
            cachedWidth = width;
        }
        // GL reads client vertex data from direct buffers in native byte order, at 4 bytes per
        // float. Position is reset to 0 so reading starts at the first element.
        lineBuffer = ByteBuffer.allocateDirect(lineVertices.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        lineBuffer.put(lineVertices).position(0);

        colorBuffer = ByteBuffer.allocateDirect(lineColors.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        colorBuffer.put(lineColors).position(0);

        // Turns texturing off in the shader for the grid and also for the cross drawn afterwards,
        // which does not set this uniform itself.
        GLES20.glUniform1i(dc.getUseTextureHandle(), 0);
        // A stride of 16 bytes skips the unused 4th float of each position; colours are tightly
        // packed, so their stride is 0.
        GLES20.glVertexAttribPointer(dc.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 4 * 4, lineBuffer);
        GLES20.glVertexAttribPointer(dc.getColorHandle(), 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glEnableVertexAttribArray(dc.getPositionHandle());
        GLES20.glEnableVertexAttribArray(dc.getColorHandle());
        // Vertex count is floats / 4, two per line, e.g. (67 + 121) * 2 = 376 vertices.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lineVertices.length / 4);

        drawTiltPlane(dc);
    }

    // 绘制大小随倾斜角度变化的十字线
    private void drawTiltPlane(DrawContext dc) {
        if(dc == null) {
            return;
        }
        // 顶点
        float[] vertices = new float[3 * 4];
        float[] colors = new float[4 * 4];

        int height = cachedHeight;
        int width = cachedWidth;
        // vHeight works out to (hypotenuse / 2) * sin(adjacentAngle) / sin(theOtherAngle). The
        // tilt is taken as an absolute value and converted from degrees to radians, and it is
        // subtracted from theOtherAngle.
        int hypotenuse = (int)Math.hypot(height, width);
        double viewingAngle = Math.atan2(hypotenuse/2, 200);
        double adjacentAngle = (Math.PI/2)+viewingAngle;
        double halfDiagonal = Math.sin(adjacentAngle) * hypotenuse / 2.0;
        double theOtherAngle = Math.PI - adjacentAngle - Math.abs(dc.getTilt()) * Math.PI / 180;
        // At tilt 0, theOtherAngle = PI - adjacentAngle has the same sine as adjacentAngle, so
        // vHeight = hypotenuse / 2. A 1080 x 1920 view gives hypotenuse 2202 and arms from -550 to
        // 550. A larger tilt pushes theOtherAngle further below PI / 2, which raises vHeight.
        int vHeight = (int)(halfDiagonal / Math.sin(theOtherAngle));
        height = vHeight;
        width = vHeight;


        // 左
        vertices[0] = -width/2;
        vertices[1] = 0F;
        vertices[2] = 0F;
        // 右
        vertices[3] = width/2;
        vertices[4] = 0F;
        vertices[5] = 0F;
        // 上
        vertices[6] = 0F;
        vertices[7] = height/2;
        vertices[8] = 0F;
        // 下
        vertices[9] = 0F;
        vertices[10] = -height/2;
        vertices[11] = 0F;

        // All four vertices get the same blue RGBA, with alpha 0 as in the grid.
        colors[0] = 0.0f;
        colors[1] = 0.0f;
        colors[2] = 1.0f;
        colors[3] = 0.0f;

        colors[4] = 0.0f;
        colors[5] = 0.0f;
        colors[6] = 1.0f;
        colors[7] = 0.0f;
        colors[8] = 0.0f;
        colors[9] = 0.0f;
        colors[10] = 1.0f;
        colors[11] = 0.0f;
        colors[12] = 0.0f;
        colors[13] = 0.0f;
        colors[14] = 1.0f;
        colors[15] = 0.0f;

        FloatBuffer crossVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        crossVertexBuffer.put(vertices).position(0);

        FloatBuffer crossColorBuffer = ByteBuffer.allocateDirect(colors.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        crossColorBuffer.put(colors).position(0);

        // Positions here are tightly packed xyz with a stride of 0, unlike the grid's 4-float
        // layout.
        GLES20.glVertexAttribPointer(dc.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, crossVertexBuffer);
        GLES20.glVertexAttribPointer(dc.getColorHandle(), 4, GLES20.GL_FLOAT, false, 0, crossColorBuffer);
        GLES20.glEnableVertexAttribArray(dc.getPositionHandle());
        GLES20.glEnableVertexAttribArray(dc.getColorHandle());
        // 12 floats / 3 = 4 vertices, which gives two line segments.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertices.length / 3);
    }

}
