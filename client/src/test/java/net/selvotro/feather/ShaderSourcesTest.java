package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_290;

import org.joml.Vector2i;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped shader sources, loaded, preprocessed (both stages) and parsed through the program's
 * own loader and layout manager, as the passes that use them build their program data.
 */
class ShaderSourcesTest {

    private final LayoutManager layoutManager = new LayoutManager(new ShaderContentLoader());

    // The preprocessor asks the render device which backend it compiles for.
    @BeforeAll
    static void openGlDevice() {
        DebugFlags.initialize("test", new GpuDeviceImpl(RenderBackend2.OPENGL));
    }

    @AfterAll
    static void closeDevice() {
        DebugFlags.shutdown();
    }

    @Test
    void aFullscreenEffectHasTheUniformsAndSamplerItsPassSets() {
        // ColorSaturationEffect's program data, as it creates it.
        ShaderProgramData data = new PostProcessPasses(this.layoutManager).createProgramData("effects/colorsaturation.glsl");

        Map<String, BlockMember> uniforms = data.getLayout().getUniforms();
        assertEquals(Set.of("Sampler0", "Hue", "Saturation", "Brightness", "Contrast"), uniforms.keySet());
        assertEquals(GlslType.SAMPLER2D, uniforms.get("Sampler0").type);
        assertEquals(GlslType.FLOAT, uniforms.get("Hue").type);
        assertTrue(data.getLayout().hasMatchingVaryings());

        data.setFloat("Saturation", 0.75f);
        assertEquals(0.75f, data.getUniforms().get("Saturation"));
        assertEquals(0, data.getTextureUnit("Sampler0"));
    }

    @Test
    void aShaderThatIncludesAnotherTakesItsSourceWithItsOwnDefine() {
        // DualBlurPipeline's downsample: the effects' one, through "../", whose vertex stage comes
        // from the include beside it, with the source's size as the InSize uniform.
        ShaderProgramLayout layout = this.layoutManager.getLayout(
                ShaderProgramKey.create(class_290.field_1585, "blur/dual_blur_downsample.glsl"));

        assertEquals(Set.of("Sampler0", "InSize", "TexelScale", "Advanced"), layout.getUniforms().keySet());
        assertTrue(layout.hasMatchingVaryings());
    }

    @Test
    void aSurfaceTypeTakesTheTextureLightAndFogItsBuilderEnables() {
        // CloakRenderer's surface, in the format of its vertices (position, UV0, normal).
        VertexFormat format = VertexFormat.builder()
                .add("Position", VertexFormatElement.POSITION)
                .add("UV0", VertexFormatElement.UV0)
                .add("Normal", VertexFormatElement.NORMAL)
                .build();
        ShaderProgramKey key = SurfaceShaderBuilder.create("feather/surface.glsl", format)
                .enableTexture().enableLit().enableFog().enableLightmapUniform().build();
        ShaderProgramData data = new ShaderProgramData(this.layoutManager.getLayout(key));
        ShaderProgramLayout layout = data.getLayout();

        assertEquals(Set.of("Sampler0", "Sampler2", "LightMapCoord", "ModelViewMat", "ColorModulator"), layout.getUniforms().keySet());
        assertEquals(Set.of("Projection", "Lighting", "Fog"), layout.getUniformBlocks().keySet());
        assertEquals(Set.of("Light0_Direction", "Light1_Direction"), layout.getUniformBlocks().get("Lighting").members.keySet());
        assertTrue(layout.hasMatchingVaryings());

        // The lightmap sampler keeps its reserved unit; the light directions land in their block,
        // laid out as the game's lighting buffer (std140: each vec3 on 16 bytes).
        assertEquals(2, data.getTextureUnit("Sampler2"));
        data.setIVec2("LightMapCoord", 240, 240);
        assertEquals(new Vector2i(240, 240), data.getUniforms().get("LightMapCoord"));
        data.setVec3("Light1_Direction", 0f, 0f, -1f);
        UniformBinding lighting = (UniformBinding) data.getUniforms().get("Lighting");
        assertEquals(16, lighting.getFieldOffset("Light1_Direction"));
        assertEquals(-1f, lighting.getStagingBuffer().getFloat(16 + 8));

        // Without the features, the surface keeps only its position and colour modulator.
        ShaderProgramLayout plain = this.layoutManager.getLayout(SurfaceShaderBuilder.create("feather/surface.glsl", format).build());
        assertEquals(Set.of("ModelViewMat", "ColorModulator"), plain.getUniforms().keySet());
        assertEquals(Set.of("Projection"), plain.getUniformBlocks().keySet());
    }
}
