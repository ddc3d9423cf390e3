/*
 * Projects a rectangle or an axis-aligned box through a model-view matrix and a projection matrix.
 * Each method builds the corner points: four for a rectangle at depth z, eight for a box. It
 * multiplies each corner by model-view and then projection, and drops corners whose z falls
 * outside -1 to 1. The remaining corners grow an empty bounds object. The ToScreen variants map to
 * window pixels with Y pointing down, while the ToBox variants keep x, y and z after the divide by
 * w. If every corner is dropped, the result is whatever createEmpty returns.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class ProjectionUtil {
    public static MutableRect projectRectToScreen(
        float x,
        float y,
        float z,
        float width,
        float height,
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix,
        int windowWidth,
        int windowHeight
    ) {
        Vector4f[] vectors = new Vector4f[]{
            new Vector4f(x, y, z, 1.0F),
            new Vector4f(x + width, y, z, 1.0F),
            new Vector4f(x, y + height, z, 1.0F),
            new Vector4f(x + width, y + height, z, 1.0F)
        };
        MutableRect rect = MutableRect.createEmpty();

        for (Vector4f vector : vectors) {
            // In JOML, vector.mul(matrix) computes matrix times vector, so model-view is applied
            // before projection.
            vector.mul(modelViewMatrix);
            vector.mul(projectionMatrix);
            // Only points inside the clip depth range are taken into the bounds
            if (!(vector.z < -1.0F) && !(vector.z > 1.0F)) {
                // With windowWidth 800, x/w = 0 gives 400 and x/w = 1 gives 800. Y is flipped: in
                // a 600-pixel window, y/w = 1 gives 0 and y/w = -1 gives 600.
                vector.x = (vector.x / vector.w * 0.5F + 0.5F) * (float) windowWidth;
                vector.y = (1.0F - (vector.y / vector.w * 0.5F + 0.5F)) * (float) windowHeight;
                rect.includePoint(vector.x, vector.y);
            }
        }

        return rect;
    }

    /**
     * Uses the same corners and depth test as projectRectToScreen, but kept points stay unscaled
     * after dividing by w. For example, (2, 1, 0.5, 4) becomes (0.5, 0.25, 0.125).
     */
    public static MutableBox projectRectToBox(
        float x,
        float y,
        float z,
        float width,
        float height,
        Matrix4f modellview,
        Matrix4f projection
    ) {
        Vector4f[] vectors = new Vector4f[]{
            new Vector4f(x, y, z, 1.0F),
            new Vector4f(x + width, y, z, 1.0F),
            new Vector4f(x, y + height, z, 1.0F),
            new Vector4f(x + width, y + height, z, 1.0F)
        };
        MutableBox rect = MutableBox.createEmpty();

        for (Vector4f vector : vectors) {
            vector.mul(modellview);
            vector.mul(projection);
            if (!(vector.z < -1.0F) && !(vector.z > 1.0F)) {
                vector.x /= vector.w;
                vector.y /= vector.w;
                vector.z /= vector.w;
                rect.includePoint(vector.x, vector.y, vector.z);
            }
        }

        return rect;
    }

    /**
     * Returns the MutableRect under its parent type Rect2. The eight corners cover every min/max
     * combination, so the rect bounds the whole box when all corners pass the depth test.
     * Otherwise it covers only the corners that were kept.
     */
    public static Rect2 projectBoxToScreen(
        BoundingBox2 worldBounds,
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix,
        int windowWidth,
        int windowHeight
    ) {
        // Corners vary x fastest, then y, then z.
        Vector4f[] corners = new Vector4f[]{
            new Vector4f(worldBounds.minX, worldBounds.minY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.minY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.minX, worldBounds.maxY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.maxY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.minX, worldBounds.minY, worldBounds.maxZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.minY, worldBounds.maxZ, 1.0F),
            new Vector4f(worldBounds.minX, worldBounds.maxY, worldBounds.maxZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.maxY, worldBounds.maxZ, 1.0F)
        };
        MutableRect screenBounds = MutableRect.createEmpty();

        for (Vector4f corner : corners) {
            corner.mul(modelViewMatrix);
            corner.mul(projectionMatrix);
            if (!(corner.z < -1.0F) && !(corner.z > 1.0F)) {
                corner.x = (corner.x / corner.w * 0.5F + 0.5F) * (float) windowWidth;
                corner.y = (1.0F - (corner.y / corner.w * 0.5F + 0.5F)) * (float) windowHeight;
                screenBounds.includePoint(corner.x, corner.y);
            }
        }

        return screenBounds;
    }

    /**
     * Builds a MutableBox and returns it as BoundingBox2, which compiles only because MutableBox
     * is a BoundingBox2. The resulting coordinates are those left after the divide by w.
     */
    public static BoundingBox2 projectBoxToBox(
        BoundingBox2 worldBounds,
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix
    ) {
        Vector4f[] coord = new Vector4f[]{
            new Vector4f(worldBounds.minX, worldBounds.minY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.minY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.minX, worldBounds.maxY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.maxY, worldBounds.minZ, 1.0F),
            new Vector4f(worldBounds.minX, worldBounds.minY, worldBounds.maxZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.minY, worldBounds.maxZ, 1.0F),
            new Vector4f(worldBounds.minX, worldBounds.maxY, worldBounds.maxZ, 1.0F),
            new Vector4f(worldBounds.maxX, worldBounds.maxY, worldBounds.maxZ, 1.0F)
        };
        MutableBox itemBounds = MutableBox.createEmpty();

        for (Vector4f corner : coord) {
            corner.mul(modelViewMatrix);
            corner.mul(projectionMatrix);
            if (!(corner.z < -1.0F) && !(corner.z > 1.0F)) {
                corner.x /= corner.w;
                corner.y /= corner.w;
                corner.z /= corner.w;
                itemBounds.includePoint(corner.x, corner.y, corner.z);
            }
        }

        return itemBounds;
    }
}
