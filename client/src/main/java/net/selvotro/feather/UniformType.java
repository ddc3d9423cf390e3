/*
 * Lists the supported uniform types, each pairing a GL type code with its GLSL type token.
 */
package net.selvotro.feather;

public enum UniformType {
    SAMPLER2D(35678, "sampler2D"),
    SAMPLER2D_RECT(35683, "sampler2DRect"),
    SAMPLER_CUBE(35680, "samplerCube"),
    INT(5124, "int"),
    INT_VEC2(35667, "ivec2"),
    FLOAT(5126, "float"),
    FLOAT_VEC2(35664, "vec2"),
    FLOAT_VEC3(35665, "vec3"),
    FLOAT_VEC4(35666, "vec4"),
    MATRIX3X3(35675, "mat3"),
    MATRIX4X4(35676, "mat4");

    /**
     * GL type code paired with the token below.
     */
    public final int glType;
    /**
     * GLSL spelling of the type, such as "vec3" for FLOAT_VEC3.
     */
    public final String token;

    UniformType(int glType, String token) {
        this.glType = glType;
        this.token = token;
    }
}
