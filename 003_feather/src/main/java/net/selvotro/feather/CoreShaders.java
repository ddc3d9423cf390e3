package net.selvotro.feather;

import net.minecraft.class_290;

/**
 * Keys for the core shaders, each pairing a vertex format with vertex and fragment source paths.
 * They are built once when the class loads and then shared.
 */
public class CoreShaders {

    private static final ShaderProgramKey positionShader =
            ShaderProgramKey.of(class_290.field_1592, "core/position.vsh", "core/position.fsh");

    public static ShaderProgramKey getPositionShader() {
        return positionShader;
    }

    private static final ShaderProgramKey positionColorShader =
            ShaderProgramKey.of(class_290.field_1576, "core/position_color.vsh", "core/position_color.fsh");

    public static ShaderProgramKey getPositionColorShader() {
        return positionColorShader;
    }

    private static final ShaderProgramKey positionTexShader =
            ShaderProgramKey.of(class_290.field_1585, "core/position_tex.vsh", "core/position_tex.fsh");

    public static ShaderProgramKey getPositionTexShader() {
        return positionTexShader;
    }

    private static final ShaderProgramKey positionTexColorShader =
            ShaderProgramKey.of(class_290.field_1575, "core/position_tex_color.vsh", "core/position_tex_color.fsh");

    public static ShaderProgramKey getPositionTexColorShader() {
        return positionTexColorShader;
    }

    private static final ShaderProgramKey textShader =
            ShaderProgramKey.of(class_290.field_20888, "core/rendertype_text.vsh", "core/rendertype_text.fsh");

    public static ShaderProgramKey getTextShader() {
        return textShader;
    }

    /**
     * Uses the same vertex format as the plain text shader; only the sources differ.
     */
    private static final ShaderProgramKey textSeeThroughShader = ShaderProgramKey.of(class_290.field_20888,
            "core/rendertype_text_see_through.vsh", "core/rendertype_text_see_through.fsh");

    public static ShaderProgramKey getTextSeeThroughShader() {
        return textSeeThroughShader;
    }

    private static final ShaderProgramKey linesShader =
            ShaderProgramKey.of(class_290.field_29337, "core/rendertype_lines.vsh", "core/rendertype_lines.fsh");

    public static ShaderProgramKey getLinesShader() {
        return linesShader;
    }
}
