/*
 * Fluent setter interface: each method returns a builder for chaining, and both light directions
 * are set together in one call.
 */
package net.selvotro.feather;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;

public interface UniformDataBuilder {
    UniformDataBuilder withModelView(Matrix4fc modelView);
    UniformDataBuilder withProjection(Matrix4fc projection);
    UniformDataBuilder withLighting(Vector3fc light0, Vector3fc light1);
}
