/*
 * Immutable pair of a slope factor and a constant factor, with equality, hashing and text form all
 * derived from both fields.
 */
package net.selvotro.feather;

public final class DepthBias {
    public final float depthBiasSlopeFactor;
    public final float depthBiasConstantFactor;


    public DepthBias(float depthBiasSlopeFactor, float depthBiasConstantFactor) {
        this.depthBiasSlopeFactor = depthBiasSlopeFactor;
        this.depthBiasConstantFactor = depthBiasConstantFactor;
    }

    public float getDepthBiasSlopeFactor(

    ) {
        return this.depthBiasSlopeFactor;
    }

    public float getDepthBiasConstantFactor(

    ) {
        return this.depthBiasConstantFactor;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DepthBias)) {
            return false;
        } else {
            DepthBias other = (DepthBias)o;
            // Float.compare, unlike ==, treats NaN as equal to NaN and tells 0.0f apart from
            // -0.0f. That keeps equals consistent with the floatToIntBits-based hashCode.
            if (Float.compare(this.getDepthBiasSlopeFactor(), other.getDepthBiasSlopeFactor()) != 0) {
                return false;
            } else {
                return Float.compare(this.getDepthBiasConstantFactor(), other.getDepthBiasConstantFactor()) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // Each step multiplies by 59 and adds a field's bit pattern. Slope 1.0f (bits 1065353216)
        // and constant 0.0f give (59 + 1065353216) * 59 + 0, which wraps under int arithmetic.
        result = result * 59 + Float.floatToIntBits(this.getDepthBiasSlopeFactor());
        result = result * 59 + Float.floatToIntBits(this.getDepthBiasConstantFactor());
        return result;
    }

    @Override
    public String toString() {
        return "DepthBias(depthBiasSlopeFactor=" + this.getDepthBiasSlopeFactor() + ", depthBiasConstantFactor=" + this.getDepthBiasConstantFactor() + ")";
    }
}
