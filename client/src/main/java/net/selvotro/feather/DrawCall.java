/*
 * Immutable pair of an optional clear value and a sampler descriptor held as loadOp.
 */
package net.selvotro.feather;

public class DrawCall {

    public final OptionalVector4 clearValue;
    public final SamplerDescriptor loadOp;

    public DrawCall(OptionalVector4 clearValue, SamplerDescriptor loadOp) {
        this.clearValue = clearValue;
        this.loadOp = loadOp;
    }

}
