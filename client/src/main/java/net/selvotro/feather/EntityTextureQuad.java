/*
 * Holds an entity, a texture region and a scale, on top of the matrix and position passed to
 * AbstractValueEvaluator.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

public class EntityTextureQuad extends AbstractValueEvaluator implements SceneData {
	
	public final class_1297 entity;
	public final float textureU;
	public final float textureV;
	public final float textureWidth;
	public final float textureHeight;
	public final float scale;
	
	public EntityTextureQuad(class_1297 entity, MatrixHolder matrix, float x, float y, float z, float textureU, float textureV, float textureWidth, float textureHeight, float scale) {
		super(matrix, x, y, z);
		// Only this full constructor calls recordCreation. The shorter constructors delegate here,
		// so each instance is recorded exactly once.
		SceneData.recordCreation(this);
		this.entity = entity;
		this.textureU = textureU;
		this.textureV = textureV;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.scale = scale;
	}

	public EntityTextureQuad(class_1297 entity, MatrixHolder matrix, float x, float y, float z,
			float textureU, float textureV, float textureWidth, float textureHeight) {
		
		this(entity, matrix, x, y, z, textureU, textureV, textureWidth, textureHeight, 1.0f);
	}
	
	public EntityTextureQuad(class_1297 entity, MatrixHolder matrix, float x, float y, float z, float textureU, float textureV) {
		// Texture width and height default to 0 and scale defaults to 1.
		this(entity, matrix, x, y, z, textureU, textureV, 0, 0, 1);
	}
}
