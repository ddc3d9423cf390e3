package gg.telvavio.renderer.matrix;

import org.joml.Matrix3fc;
import org.joml.Matrix4fc;

/**
 * A world-space pose: the position matrix and the normal matrix that goes with it.
 */
public interface IWorldPose {

    Matrix4fc pose();

    Matrix3fc normal();
}
