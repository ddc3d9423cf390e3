/*
 * Draws a textured box from the current animation frame of an atlas and queues it for a later
 * render phase. render selects the frame texture and builds shader data holding light coordinates,
 * plus light directions in inventory use. It then fills the shared large buffer through addQuads
 * and addVertex and submits it to the mesh queue. addQuads reads UV pairs for the frame into
 * vertexData and writes 24 vertices, four for each of six faces, and createIndexBuffer supplies
 * the matching triangle indices, so indexCount and the vertex count must stay equal.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

public class ItemLightRenderer extends CloakPipeline {
	/**
	 * Six faces times four vertices, and createIndexBuffer loops up to this bound in steps of
	 * four.
	 */
	public static final int indexCount = 24;

	/**
	 * Scratch array of 416 floats holding u, v pairs, which is why every offset in addQuads is
	 * doubled. It is refilled on each addQuads call, so its contents hold only for the current
	 * frame.
	 */
	private final FloatBuffer vertexData;
	/**
	 * normalUp points along +z and serves the front face at z 0, while normalNorth points along -z
	 * and serves the back face at z -depth.
	 */
	private final Vector3f2 normalNorth;
	private final Vector3f2 normalUp;
	private final Provider<LayoutManager> lightMapProvider;
	private final Provider<CloakMeshQueue> lightingProvider;

	public ItemLightRenderer() {
		this.normalUp = new Vector3f2(0, 0, 1);
		this.normalNorth = new Vector3f2(0, 0, -1);
		this.vertexData = FloatBuffer.allocate(416);
		this.lightMapProvider = GuiceServices.getProvider(LayoutManager.class);
		this.lightingProvider = GuiceServices.getProvider(CloakMeshQueue.class);
	}

	/**
	 * Returns before the pose push during the Iris shadow pass, so the push and pop below stay
	 * balanced on every path.
	 */
	public void render(class_4587 poseStack, Atlas texture, int light, boolean isInventory) {
		if (IrisSupport.IrisApi.isRenderingShadowPass()) {
			return;
		}

		RenderMatrices.pushPose(poseStack);

		AtlasGrid frames = texture.getGrid();
		// The frame index is divided by tilesPerTexture - 1 using integer division, so frame 7
		// with 4 tiles per texture picks texture 2, and tilesPerTexture must be above 1.
		class_2960 id = texture.getFrameTexture(texture.getCurrentFrame() / (frames.tilesPerTexture - 1));
		ShaderProgramData layer = new ShaderProgramData(this.lightMapProvider.get().getLayout(pipeline));
		// The packed light value is split into two components for the LightMapCoord uniform.
		layer.setSamplerLocation(id)
				.setSamplerProvider(texture.getMode())
				.setIVec2("LightMapCoord", ColorUtil.lowHalf(light), ColorUtil.extractRed(light));
		// Light directions are set only in inventory use, and world rendering leaves those
		// uniforms unset on this layer.
		if (isInventory) {
			layer.setVec3(LightUniformUpdater.light0DirectionName, LightUniformUpdater.light0Direction);
			layer.setVec3(LightUniformUpdater.light1DirectionName, LightUniformUpdater.light1Direction);
		}

		CloakMeshQueue manager = GuiceServices.getInstance(CloakMeshQueue.class);
		PositionUvNormalVertexBuffer builder = manager.getLargeBuffer();
		addQuads(builder, texture);
		builder.uploadAll();
		// Inventory draws run at GUI_END and all others after world entities, so the queue draws
		// the mesh later, not during this call.
		CloakMeshQueue.CloakSubmission submission = new CloakMeshQueue.CloakSubmission(
				!isInventory ? RenderPhase.WORLD_AFTER_ENTITIES : RenderPhase.GUI_END,
				builder,
				pipeline,
				layer);
		if (!isInventory) {
			manager.submit(submission);
		} else {
			manager.submit(submission);
		}

		RenderMatrices.popPose();
	}

	/**
	 * Writes one vertex's position, UV and normal and uploads it at index, and returning index + 1
	 * lets addQuads chain the calls in order.
	 */
	private int addVertex(ShortIndexBuffer consumer, int index, float u, float v, float x, float y, float z, float nx, float ny, float nz) {
		consumer.getUsage().position(true, x, y, z).texture(u, v).normal(true, nx, ny, nz);
		consumer.uploadElement(index, consumer.getUsage());
		return index + 1;
	}

	private void addQuads(ShortIndexBuffer consumer, Atlas texture) {
		// The box spans x from -0.3125 to 0.3125, y from 0 to 1 and z from -0.0625 to 0, and the
		// UV grid is 16 tiles wide and 4 high.
		float size = 0.3125F;
		float depth = 0.0625F;
		int index = 0;
		int tilesPerRow = 16;
		int tilesPerCol = 4;
		((SpriteAtlasLayout) texture.getGrid()).fillFrameVertices(texture.getCurrentFrame(), this.vertexData);

		// front
		int frontOffsetU = CloakRenderLayer.UV_OFFSET_FRONT * 2;
		// The front corners come from grid entries at base, base + 48, base + 63 and base + 15,
		// using column + row * 16 for the corners of a 16 by 4 block, and each entry is doubled to
		// get its float offset.
		index = this.addVertex(consumer, index, this.vertexData.get(frontOffsetU), this.vertexData.get(frontOffsetU + 1), -size, 0, 0, this.normalUp.x, this.normalUp.y, this.normalUp.z);
		int frontOffsetVURight = (CloakRenderLayer.UV_OFFSET_FRONT + (tilesPerCol - 1) * tilesPerRow) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(frontOffsetVURight), this.vertexData.get(frontOffsetVURight + 1), size, 0, 0, this.normalUp.x, this.normalUp.y, this.normalUp.z);
		int frontOffsetUVRight = (CloakRenderLayer.UV_OFFSET_FRONT + (tilesPerRow - 1) + (tilesPerCol - 1) * tilesPerRow) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(frontOffsetUVRight), this.vertexData.get(frontOffsetUVRight + 1), size, 1, 0, this.normalUp.x, this.normalUp.y, this.normalUp.z);
		int frontOffsetUFirst = (CloakRenderLayer.UV_OFFSET_FRONT + (tilesPerRow - 1)) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(frontOffsetUFirst), this.vertexData.get(frontOffsetUFirst + 1), -size, 1, 0, this.normalUp.x, this.normalUp.y, this.normalUp.z);

		// The back face uses the same four corners in reverse order with the opposite normal, so
		// its winding flips.
		int backOffsetU = CloakRenderLayer.UV_OFFSET_BACK * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(backOffsetU), this.vertexData.get(backOffsetU + 1), -size, 0, -depth, this.normalNorth.x, this.normalNorth.y, this.normalNorth.z);
		int backOffsetUV = (CloakRenderLayer.UV_OFFSET_BACK + (tilesPerRow - 1)) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(backOffsetUV), this.vertexData.get(backOffsetUV + 1), -size, 1, -depth, this.normalNorth.x, this.normalNorth.y, this.normalNorth.z);
		int backOffsetUVRight = (CloakRenderLayer.UV_OFFSET_BACK + (tilesPerRow - 1) + (tilesPerCol - 1) * tilesPerRow) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(backOffsetUVRight), this.vertexData.get(backOffsetUVRight + 1), size, 1, -depth, this.normalNorth.x, this.normalNorth.y, this.normalNorth.z);
		int backOffsetVURight = (CloakRenderLayer.UV_OFFSET_BACK + (tilesPerCol - 1) * tilesPerRow) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(backOffsetVURight), this.vertexData.get(backOffsetVURight + 1), size, 0, -depth, this.normalNorth.x, this.normalNorth.y, this.normalNorth.z);

		// left side
		int leftOffset = (CloakRenderLayer.UV_OFFSET_LEFT + 1) * 2;
		// The left face reads entries base + 1, base, base + 30 and base + 31, because
		// (tilesPerRow - 1) * 2 is 30, so it samples a two-column strip rather than the front's
		// grid.
		index = this.addVertex(consumer, index, this.vertexData.get(leftOffset), this.vertexData.get(leftOffset + 1), -size, 0, -depth, 1, 0, 0);
		int leftSideU = CloakRenderLayer.UV_OFFSET_LEFT * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(leftSideU), this.vertexData.get(leftSideU + 1), -size, 0, 0, 1, 0, 0);
		int leftSideUV = (CloakRenderLayer.UV_OFFSET_LEFT + (tilesPerRow - 1) * 2) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(leftSideUV), this.vertexData.get(leftSideUV + 1), -size, 1, 0, 1, 0, 0);
		int leftSideUVLast = (CloakRenderLayer.UV_OFFSET_LEFT + (tilesPerRow - 1) * 2 + 1) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(leftSideUVLast), this.vertexData.get(leftSideUVLast + 1), -size, 1, -depth, 1, 0, 0);

		// right side
		int rightUV = (CloakRenderLayer.UV_OFFSET_RIGHT + 1) * 2;
		// The right face mirrors the left with a -x normal, reading base + 1, base + 31, base + 30
		// and base.
		index = this.addVertex(consumer, index, this.vertexData.get(rightUV), this.vertexData.get(rightUV + 1), size, 0, -depth, -1, 0, 0);
		int rightUVNextLast = (CloakRenderLayer.UV_OFFSET_RIGHT + (tilesPerRow - 1) * 2 + 1) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(rightUVNextLast), this.vertexData.get(rightUVNextLast + 1), size, 1, -depth, -1, 0, 0);
		int rightUVLast = (CloakRenderLayer.UV_OFFSET_RIGHT + (tilesPerRow - 1) * 2) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(rightUVLast), this.vertexData.get(rightUVLast + 1), size, 1, 0, -1, 0, 0);
		int rightUVLastBottom = CloakRenderLayer.UV_OFFSET_RIGHT * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(rightUVLastBottom), this.vertexData.get(rightUVLastBottom + 1), size, 0, 0, -1, 0, 0);

		// top
		int topUV = (CloakRenderLayer.UV_OFFSET_TOP + 1) * 2;
		// Top and bottom use tilesPerCol instead, where (tilesPerCol - 1) * 2 is 6, so their
		// entries are base, base + 1, base + 6 and base + 7 in face-specific order.
		index = this.addVertex(consumer, index, this.vertexData.get(topUV), this.vertexData.get(topUV + 1), -size, 0, -depth, 0, 1, 0);
		int topUVLast = (CloakRenderLayer.UV_OFFSET_TOP + (tilesPerCol - 1) * 2 + 1) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(topUVLast), this.vertexData.get(topUVLast + 1), size, 0, -depth, 0, 1, 0);
		int topUVLast2 = (CloakRenderLayer.UV_OFFSET_TOP + (tilesPerCol - 1) * 2) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(topUVLast2), this.vertexData.get(topUVLast2 + 1), size, 0, 0, 0, 1, 0);
		int topUVLastBottom = CloakRenderLayer.UV_OFFSET_TOP * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(topUVLastBottom), this.vertexData.get(topUVLastBottom + 1), -size, 0, 0, 0, 1, 0);

		// bottom
		int bottomU = CloakRenderLayer.UV_OFFSET_BOTTOM * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(bottomU), this.vertexData.get(bottomU + 1), -size, 1, -depth, 0, -1, 0);
		int bottomUV = (CloakRenderLayer.UV_OFFSET_BOTTOM + 1) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(bottomUV), this.vertexData.get(bottomUV + 1), -size, 1, 0, 0, -1, 0);
		int bottomUVLast = (CloakRenderLayer.UV_OFFSET_BOTTOM + (tilesPerCol - 1) * 2 + 1) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(bottomUVLast), this.vertexData.get(bottomUVLast + 1), size, 1, 0, 0, -1, 0);
		int bottomUVLastLast = (CloakRenderLayer.UV_OFFSET_BOTTOM + (tilesPerCol - 1) * 2) * 2;
		index = this.addVertex(consumer, index, this.vertexData.get(bottomUVLastLast), this.vertexData.get(bottomUVLastLast + 1), size, 1, -depth, 0, -1, 0);
	}

	public static ShortBuffer createIndexBuffer() {
		ShortBuffer buffer = BufferUtil.createShortBuffer(48);
		// Each quad with vertices i to i + 3 becomes triangles (i, i+1, i+2) and (i+2, i+3, i), so
		// i = 4 gives 4, 5, 6 and 6, 7, 4.
		for (int i = 0; i < indexCount; i += 4) {
			buffer.put((short) (i)).put((short) (i + 1)).put((short) (i + 2));
			buffer.put((short) (i + 2)).put((short) (i + 3)).put((short) (i));
		}

		// Rewinding resets the position after the puts, so a reader starts from index 0.
		buffer.rewind();
		return buffer;
	}
}
