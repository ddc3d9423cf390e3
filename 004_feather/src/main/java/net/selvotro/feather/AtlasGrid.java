/*
 * Computes a grid that packs equally sized frames into as few textures as a maximum side length
 * allows, along with the UV size of one tile.
 */
package net.selvotro.feather;

public class AtlasGrid {
	public int tileWidth;
	public int tileHeight;
	public int paddedWidth;
	public int paddedHeight;
	public int textureCount;
	public int canvasWidth;
	public int canvasHeight;
	public int columns;
	public int rows;
	public int framesPerTexture;
	public int maxSize;
	public float uScale;
	public float vScale;
	protected int cachedHash = -1;

	public AtlasGrid(int maxSize) {
		this.maxSize = maxSize;
	}

	public void configure(int tileWidth, int tileHeight, int frameCount) {
		// Default atlas layout
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.paddedWidth = tileWidth;
		this.paddedHeight = tileHeight;
		// Example: maxSize 1024, 64x64 tiles and 40 frames give 16 columns, 3 rows, 48 frames per
		// texture, one 1024x192 canvas, uScale 0.0625 and vScale 64/192.
		this.columns = (int) Math.floor((float) this.maxSize / tileWidth);
		float heightNeeded = (float) (Math.ceil((float) frameCount / (float) this.columns) * (float) tileHeight);
		int textureCount = (int) Math.ceil(heightNeeded / (float) this.maxSize);
		this.canvasHeight = (int) (heightNeeded / (float) textureCount);
		this.rows = (int) Math.floor((float) this.canvasHeight / (float) tileHeight);
		// A single short row shrinks to the frame count; for example, 5 frames of width 64 give a
		// canvas 320 pixels wide.
		if (this.rows == 1 && frameCount < this.columns) {
			this.columns = frameCount;
		}

		this.framesPerTexture = this.columns * this.rows;
		this.textureCount = (int) Math.ceil((float) frameCount / (float) this.framesPerTexture);
		this.canvasWidth = this.columns * tileWidth;
		this.canvasHeight = this.rows * tileHeight;
		this.uScale = (float) tileWidth / this.canvasWidth;
		this.vScale = (float) tileHeight / this.canvasHeight;
	}

	@Override
	public int hashCode() {
		// The hash is cached on the first call from maxSize and the padded size only. configure
		// does not clear the cache, and isSameLayout compares only these hashes.
		if (this.cachedHash != -1) {
			return this.cachedHash;
		} else {
			this.cachedHash = FutureUtils.hashOf(this.maxSize, this.paddedWidth, this.paddedHeight);
			return this.cachedHash;
		}
	}

	public boolean isSameLayout(AtlasGrid other) {
		return other == null ? false : this.hashCode() == other.hashCode();
	}
}
