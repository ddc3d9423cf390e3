package net.selvotro.feather;

/**
 * Base of the GUI scene data that is placed by a transform and a position. The scene sorts
 * these by the depth that evaluate() maps the position to.
 */
public abstract class AbstractValueEvaluator {
    public final MatrixHolder evaluator;
    public final float valueX;
    public final float valueY;
    public final float valueZ;

    protected AbstractValueEvaluator(MatrixHolder evaluator, float valueX, float valueY, float valueZ) {
        this.evaluator = evaluator;
        this.valueX = valueX;
        this.valueY = valueY;
        this.valueZ = valueZ;
    }

    public float evaluate() {
        return this.evaluator.mapZ(this.valueX, this.valueY, this.valueZ);
    }
}
