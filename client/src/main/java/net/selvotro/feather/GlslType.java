/*
 * Lists GLSL sampler, scalar, vector and matrix types; each constant carries a numeric glType code
 * and the keyword for the type in shader source, such as vec3 or mat4.
 */
package net.selvotro.feather;

public enum GlslType {
    // samplers
    SAMPLER2D(35678, "sampler2D"),
    SAMPLER2D_RECT(35683, "sampler2DRect"),
    SAMPLER_CUBE(35680, "samplerCube"),

    // ints

    INT(5124, "int"),
    INT_VEC2(35667, "ivec2"),

    // floats

    FLOAT(5126, "float"),
    FLOAT_VEC2(35664, "vec2"),
    FLOAT_VEC3(35665, "vec3"),
    FLOAT_VEC4(35666, "vec4"),

    // matrices

    MATRIX3X3(35675, "mat3"),
    MATRIX4X4(35676, "mat4");

    public final int glType;
    public final String token;

    GlslType(int glType, String token) {
        this.glType = glType;
        this.token = token;
    }
}
