/*
 * Pairs a color load operation with a sampler description in one immutable value.
 */
package net.selvotro.feather;

public class AttachmentConfig {
    public final ColorLoadOp loadOp;

    public final SamplerDesc filter;


    public AttachmentConfig(ColorLoadOp loadOp, SamplerDesc filter) {
        this.loadOp = loadOp;
        this.filter = filter;
    }
}
