/*
 * Each getter returns the same key instance on every call, because each key is created once in a
 * static field initializer. Static initialization finishes before any getter from another class
 * runs, so the getters never return null.
 */
package net.selvotro.feather;

import net.minecraft.class_290;

/**
 * Keys for the core shaders, each pairing a vertex format with one shader source path.
 * They are built once when the class loads and then shared.
 */
public class CoreShaders {

    /**
     * Fields and getters alternate in the source, but each field is assigned in textual order
     * during class initialization, before first use.
     */
    private static final ShaderProgramKey positionShader =
            ShaderProgramKey.create(class_290.field_1592, "core/position.glsl");

    public static ShaderProgramKey getPositionShader() {
        return positionShader;
    }

    private static final ShaderProgramKey positionColorShader =
            ShaderProgramKey.create(class_290.field_1576, "core/position_color.glsl");

    public static ShaderProgramKey getPositionColorShader() {
        return positionColorShader;
    }

    private static final ShaderProgramKey positionTexShader =
            ShaderProgramKey.create(class_290.field_1585, "core/position_tex.glsl");

    public static ShaderProgramKey getPositionTexShader() {
        return positionTexShader;
    }

    private static final ShaderProgramKey positionTexColorShader =
            ShaderProgramKey.create(class_290.field_1575, "core/position_tex_color.glsl");

    public static ShaderProgramKey getPositionTexColorShader() {
        return positionTexColorShader;
    }

    private static final ShaderProgramKey textShader =
            ShaderProgramKey.create(class_290.field_20888, "core/rendertype_text.glsl");

    public static ShaderProgramKey getTextShader() {
        return textShader;
    }

    /**
     * Uses the same vertex format as textShader. Only the shader source differs.
     */
    private static final ShaderProgramKey textSeeThroughShader = ShaderProgramKey.create(class_290.field_20888, "core/rendertype_text_see_through.glsl");

    public static ShaderProgramKey getTextSeeThroughShader() {
        return textSeeThroughShader;
    }

    private static final ShaderProgramKey linesShader =
            ShaderProgramKey.create(class_290.field_29337, "core/rendertype_lines.glsl");

    /**
     * Lines have their own vertex format, distinct from the text and position formats above.
     */
    public static ShaderProgramKey getLinesShader() {
        return linesShader;
    }
}
