package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.junit.jupiter.api.Test;

/**
 * Runs a shader through the generated GLSL lexer and parser and the interface visitor, the way
 * GlslPreprocessor reads a shader's uniforms, blocks, inputs and outputs.
 */
class GlslInterfaceVisitorTest {

    private static final String SOURCE = """
            #version 330
            #extension GL_ARB_shading_language_420pack : require
            precision highp float;

            layout(std140, binding = 2) uniform Globals {
                mat4 ProjMat;
                vec4 ColorModulator, FogColor;
                bvec2 Flags;
            };

            layout(std140) uniform Unbound {
                float Scale;
            } unbound;

            layout(binding = 0) uniform sampler2D Sampler0;
            uniform vec2 ScreenSize, Offset;
            uniform float Radius = 2.0;
            uniform bool Unmapped;

            layout(location = 1) in vec3 Position;
            in vec2 UV0, UV1;
            flat out ivec2 Cell;
            layout(location = 0) out vec4 fragColor;

            struct Light { vec3 pos; float radius; };
            const int COUNT = 3;

            float luma(in vec3 c) {
                return dot(c, vec3(0.299, 0.587, 0.114));
            }

            void main() {
                vec4 color = texture(Sampler0, UV0) * ColorModulator;
                float acc = 0.0;
                for (int i = 0; i < COUNT; ++i) {
                    if (color.a < 0.1 && i != 2) discard; else acc += float(i) * Radius;
                }
                Cell = ivec2(Position.xy);
                fragColor = vec4(color.rgb * luma(color.rgb), acc > 1.0 ? 1.0 : color.a);
            }
            """;

    @Test
    void readsTheShaderInterface() {
        ShaderInterface found = read(SOURCE);

        Map<String, GlslType> uniforms = new HashMap<>();
        for (var uniform : found.getUniforms()) {
            uniforms.put(uniform.name, uniform.type);
        }
        // Unmapped has a type with no GlslType and is left out; locals and constants are no uniforms.
        assertEquals(Map.of(
                "Sampler0", GlslType.SAMPLER2D,
                "ScreenSize", GlslType.FLOAT_VEC2,
                "Offset", GlslType.FLOAT_VEC2,
                "Radius", GlslType.FLOAT), uniforms);

        Map<String, BlockInfo> blocks = new HashMap<>();
        for (BlockInfo block : found.getUniformBlocks()) {
            blocks.put(block.name, block);
        }
        assertEquals(Set.of("Globals", "Unbound"), blocks.keySet());

        BlockInfo globals = blocks.get("Globals");
        assertEquals(2, globals.binding);
        // Flags (bvec2) has no GlslType and is skipped; the struct Light is no block.
        assertEquals(Set.of("ProjMat", "ColorModulator", "FogColor"), globals.members.keySet());
        assertEquals(GlslType.MATRIX4X4, globals.members.get("ProjMat").type);
        assertEquals(GlslType.FLOAT_VEC4, globals.members.get("FogColor").type);

        BlockInfo unbound = blocks.get("Unbound");
        assertEquals(-1, unbound.binding);
        assertEquals(Set.of("Scale"), unbound.members.keySet());

        assertEquals(Set.of(
                new ShaderVariableInfo("Position", "vec3", ShaderVariableInfo.ShaderVariableType.IN, 1),
                new ShaderVariableInfo("UV0", "vec2", ShaderVariableInfo.ShaderVariableType.IN, -1),
                new ShaderVariableInfo("UV1", "vec2", ShaderVariableInfo.ShaderVariableType.IN, -1)),
                found.getInputs());
        assertEquals(Set.of(
                new ShaderVariableInfo("Cell", "ivec2", ShaderVariableInfo.ShaderVariableType.OUT, -1),
                new ShaderVariableInfo("fragColor", "vec4", ShaderVariableInfo.ShaderVariableType.OUT, 0)),
                found.getOutputs());
    }

    @Test
    void reportsSyntaxErrorsAndKeepsWhatItRead() {
        List<String> errors = new ArrayList<>();
        ShaderInterface found = read("uniform vec4 Color;\nvoid main() { Color = ; }\nuniform float Alpha;\n", errors);

        assertEquals(1, errors.size(), errors.toString());
        assertTrue(errors.get(0).startsWith("2:"), errors.toString());
        Set<String> names = new java.util.HashSet<>();
        for (var uniform : found.getUniforms()) {
            names.add(uniform.name);
        }
        assertEquals(Set.of("Color", "Alpha"), names);
    }

    private static ShaderInterface read(String source) {
        List<String> errors = new ArrayList<>();
        ShaderInterface found = read(source, errors);
        assertEquals(List.of(), errors);
        return found;
    }

    /**
     * The steps of GlslPreprocessor.parseUniforms, with the syntax errors collected instead of
     * logged.
     */
    private static ShaderInterface read(String source, List<String> errors) {
        BaseErrorListener collect = new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                                    int charPositionInLine, String msg, RecognitionException e) {
                errors.add(line + ":" + charPositionInLine + " " + msg);
            }
        };
        GlslLexer lexer = new GlslLexer(CharStreams.fromString(source));
        lexer.removeErrorListeners();
        lexer.addErrorListener(collect);
        GlslParser parser = new GlslParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(collect);

        ShaderInterface found = new ShaderInterface();
        new GlslInterfaceVisitor(found).visit(parser.translationUnit());
        return found;
    }
}
