/*
 * Holds the GPU state for drawing a cloak sprite: a matrix stack, a UV float buffer, a pipeline
 * and one shader-data object bound to that pipeline. The pipeline draws triangles with depth
 * enabled and blending and culling disabled, using a surface shader with texture, lighting, fog
 * and a lightmap uniform. Subclasses adjust it through configurePipeline, then per frame call
 * writeSprite to fill the buffer and setupRender to bind the texture and uniforms. setupRender
 * returns the same shared object every time.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldMatrixStack;

import java.nio.FloatBuffer;

import net.minecraft.class_2960;

public class CloakRenderer {
	public static final int TEXTURE_UNIT = 2;

	protected final FWorldMatrixStack matrixStack = new FWorldMatrixStack(5);
	private final ShaderProgramData renderBuilder;
	private final FloatBuffer buffer = createBuffer();
	/**
	 * Field initializers run before the constructor body, so the pipeline is built before
	 * renderBuilder is created. configurePipeline therefore runs before any subclass constructor
	 * has set its own fields.
	 */
	private final RenderPipeline3 pipeline = createPipeline();
	private final LayoutManager layoutManager;

	public CloakRenderer(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		this.renderBuilder = ShaderProgramData.create(this.layoutManager, this.pipeline);
	}

	public void clear() {
		this.matrixStack.clear();
	}

	public FloatBuffer getBuffer() {
		return this.buffer;
	}

	public RenderPipeline3 getPipeline() {
		return this.pipeline;
	}

	protected void configurePipeline(RenderPipeline3.Builder pipelineBuilder) {
	}

	/**
	 * Requires the atlas data to be a CloakAtlas; the cast fails otherwise. Writes the current
	 * frame's UVs into the shared buffer.
	 */
	protected void writeSprite(AnimationAtlas sprite) {
		CloakAtlas cloakAtlasData = (CloakAtlas) sprite.getAtlasData();
		cloakAtlasData.fillFrameUvs(sprite.getCurrentFrame(), this.buffer);
	}

	protected ShaderProgramData setupRender(AnimatablePlayerState playerState, AnimationAtlas sprite) {
		TextureLayout atlasData = sprite.getAtlasData();
		// Each texture holds tilesPerAtlas - 1 frames, so tilesPerAtlas must exceed 1. With 9
		// tiles, frame 17 falls in texture 17 / 8 = 2.
		int actualFramesPerTexture = atlasData.tilesPerAtlas - 1;
		class_2960 spriteLocation = sprite.getTextureLocation(sprite.getCurrentFrame() / actualFramesPerTexture);
		// The packed light value is split into block and sky parts for the LightMapCoord uniform.
		int lightCoords = playerState.getLightCoords();
		this.renderBuilder.bindTexture(spriteLocation)
				.setSamplerDesc(sprite.getSampler())
				.setIVec2("LightMapCoord", ColorUtil.blockLight(lightCoords), ColorUtil.skyLight(lightCoords));
		return this.renderBuilder;
	}

	private RenderPipeline3 createPipeline() {
		ShaderProgramKey cloakShader = SurfaceShaderBuilder.create("feather/surface.glsl", VertexFormats2.MAIN).enableTexture().enableLit().enableFog().enableLightmapUniform().build();
		RenderPipeline3.Builder pipelineBuilder = new RenderPipeline3.Builder()
				.setShader(cloakShader)
				.setPrimitiveType(PrimitiveType.TRIANGLES)
				.enableDepth()
				.disableBlending()
				.disableCulling();
		this.configurePipeline(pipelineBuilder);
		return pipelineBuilder.build();
	}

	private ShaderProgramData newRenderBuilder() {
		return ShaderProgramData.create(this.layoutManager, this.pipeline);
	}

	/**
	 * Sized to CloakAtlas.UV_BUFFER_SIZE, the size fillFrameUvs writes into.
	 */
	private FloatBuffer createBuffer() {
		return FloatBuffer.allocate(CloakAtlas.UV_BUFFER_SIZE);
	}
}
