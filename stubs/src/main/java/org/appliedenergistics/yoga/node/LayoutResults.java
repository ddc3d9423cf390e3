// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.node;

import org.appliedenergistics.yoga.YogaDimension;
import org.appliedenergistics.yoga.YogaDirection;
import org.appliedenergistics.yoga.YogaPhysicalEdge;

/**
 * The computed layout of one node: position relative to its owner's border box (RIGHT and BOTTOM
 * hold the distance from the owner's right and bottom edges), border-box size, and the resolved
 * margin, border and padding of each edge. It also keeps the node's remembered measurements.
 */
public class LayoutResults {
    public static final int MAX_CACHED_MEASUREMENTS = 8;

    public final CachedMeasurement[] cachedMeasurements = new CachedMeasurement[MAX_CACHED_MEASUREMENTS];
    public int nextCachedMeasurementsIndex;
    /** The layout pass that last computed this node; 0 until the first. */
    public int generationCount;
    public int configVersion = -1;
    public YogaDirection lastOwnerDirection = YogaDirection.INHERIT;
    public YogaDirection direction = YogaDirection.LTR;

    private final float[] position = new float[4];
    private final float[] dimensions = new float[2];
    private final float[] margin = new float[4];
    private final float[] border = new float[4];
    private final float[] padding = new float[4];

    public LayoutResults() {
        for (int i = 0; i < cachedMeasurements.length; i++) {
            cachedMeasurements[i] = new CachedMeasurement();
        }
    }

    /** Forgets every computed value and remembered measurement. */
    public void reset() {
        for (int i = 0; i < cachedMeasurements.length; i++) {
            cachedMeasurements[i] = new CachedMeasurement();
        }
        nextCachedMeasurementsIndex = 0;
        java.util.Arrays.fill(position, 0f);
        java.util.Arrays.fill(dimensions, 0f);
        java.util.Arrays.fill(margin, 0f);
        java.util.Arrays.fill(border, 0f);
        java.util.Arrays.fill(padding, 0f);
        generationCount = 0;
        configVersion = -1;
    }

    public float position(YogaPhysicalEdge edge) { return position[edge.ordinal()]; }
    public void setPosition(YogaPhysicalEdge edge, float value) { position[edge.ordinal()] = value; }
    public float dimension(YogaDimension dimension) { return dimensions[dimension.ordinal()]; }
    public void setDimension(YogaDimension dimension, float value) { dimensions[dimension.ordinal()] = value; }
    public float margin(YogaPhysicalEdge edge) { return margin[edge.ordinal()]; }
    public void setMargin(YogaPhysicalEdge edge, float value) { margin[edge.ordinal()] = value; }
    public float border(YogaPhysicalEdge edge) { return border[edge.ordinal()]; }
    public void setBorder(YogaPhysicalEdge edge, float value) { border[edge.ordinal()] = value; }
    public float padding(YogaPhysicalEdge edge) { return padding[edge.ordinal()]; }
    public void setPadding(YogaPhysicalEdge edge, float value) { padding[edge.ordinal()] = value; }

    /** Remembers a measurement, overwriting the oldest once every slot is used. */
    public CachedMeasurement nextMeasurementSlot() {
        CachedMeasurement slot = cachedMeasurements[nextCachedMeasurementsIndex];
        nextCachedMeasurementsIndex = (nextCachedMeasurementsIndex + 1) % cachedMeasurements.length;
        return slot;
    }
}
