package net.selvotro.feather;

import net.selvotro.feather.rhi.environment.RhiEnvironment;

import org.joml.Matrix4f;

/**
 * Projection helpers that swap zNear and zFar when
 * {@code RhiEnvironment.service.isRenderDocAttached()} reports true.
 */
public final class ProjectionMatrices {

    /**
     * The constants below are computed once at class load, while the methods query the service
     * again on every call.
     */
    private ProjectionMatrices() {}

    /** Far end of the depth range. */
    public static final double NDC_MIN_Z = RhiEnvironment.service.isRenderDocAttached() ? 0.0 : 1.0;

    /** Near end of the depth range. */
    public static final double NDC_MAX_Z = RhiEnvironment.service.isRenderDocAttached() ? 1.0 : 0.0;

    /** Depth comparison that matches the depth orientation. */
    public static final DepthFunction DEPTH_COMPARE =
            RhiEnvironment.service.isRenderDocAttached() ? DepthFunction.GREATER_OR_EQUAL : DepthFunction.LESS_OR_EQUAL;

    /** Sign applied to clip-space Y after the projection matrix. */
    public static final float CLIP_Y_SIGN =
            RhiEnvironment.service.isRenderDocAttached() ? 1.0f : -1.0f;

    /** Builds an orthographic projection, swapping zNear/zFar under RenderDoc. */
    public static Matrix4f ortho(Matrix4f dest, float left, float right, float bottom, float top, float zNear, float zFar) {
        // The last argument selects JOML's 0..1 depth range when Vulkan is supported, and -1..1
        // otherwise.
        if (!RhiEnvironment.service.isRenderDocAttached()) {
            return dest.setOrtho(left, right, bottom, top, zNear, zFar, RhiEnvironment.service.hasVulkanSupport());
        }

        // With near and far swapped, far depth lands at the low end of the range, which is why
        // DEPTH_COMPARE flips to GREATER_OR_EQUAL.
        return dest.setOrtho(left, right, bottom, top, zFar, zNear, RhiEnvironment.service.hasVulkanSupport());
    }

    /** Builds a perspective projection, swapping zNear/zFar under RenderDoc. */
    public static Matrix4f perspective(Matrix4f dest, float fovY, float aspect, float zNear, float zFar) {
        if (!RhiEnvironment.service.isRenderDocAttached()) {
            return dest.setPerspective(fovY, aspect, zNear, zFar, RhiEnvironment.service.hasVulkanSupport());
        }

        return dest.setPerspective(fovY, aspect, zFar, zNear, RhiEnvironment.service.hasVulkanSupport());
    }

    /** Builds a frustum projection, swapping zNear/zFar under RenderDoc. */
    public static Matrix4f frustum(Matrix4f dest, float left, float right, float bottom, float top, float zNear, float zFar) {
        // Unlike setOrtho and setPerspective, frustum multiplies onto dest's current value instead
        // of replacing it, so pass an identity matrix for a plain frustum.
        if (!RhiEnvironment.service.isRenderDocAttached()) {
            return dest.frustum(left, right, bottom, top, zNear, zFar, RhiEnvironment.service.hasVulkanSupport());
        }

        return dest.frustum(left, right, bottom, top, zFar, zNear, RhiEnvironment.service.hasVulkanSupport());
    }
}
