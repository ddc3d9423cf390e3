/*
 * Lays out cloak atlas tiles, whose size is the frame size scaled by fixed factors, so that one
 * tile per texture is spent on the repeated first frame. It also builds the UV table for the
 * ClothRenderer grid. configure sizes the grid, generateUvs fills a UV buffer for tile 0 from the
 * SMALL region specs, and fillUvs copies that buffer with the non-fixed entries shifted to the
 * tile for a given frame. generateUvs must run before fillUvs, and both read the current
 * ClothRenderer config for their counts.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

public class CloakAtlasGrid extends AtlasGrid{
	private static final NamedPreconditions LOGGER = Assertions.assertThat("CloakAtlasData");
	public static RegionSpec LARGE_MAIN = RegionSpec.of(384, 32, 320, 512, 704, 544);
	public static RegionSpec LARGE_LEFT = RegionSpec.of(32, 32, 320, 512, 704, 544);
	public static RegionSpec LARGE_RIGHT = RegionSpec.of(0, 32, 32, 512, 704, 544);
	public static RegionSpec LARGE_BACK = RegionSpec.of(352, 32, 32, 512, 704, 544);
	public static RegionSpec LARGE_TOP = RegionSpec.of(32, 0, 320, 32, 704, 544);
	public static RegionSpec LARGE_BOTTOM = RegionSpec.of(352, 1, 320, 31, 704, 544);
	public static RegionSpec SMALL_MAIN = RegionSpec.of(320, 0, -320, 512, 384, 576);
	public static RegionSpec SMALL_LEFT = RegionSpec.of(32, 32, 320, 512, 384, 576);
	public static RegionSpec SMALL_RIGHT = RegionSpec.of(0, 32, 32, 512, 384, 576);
	public static RegionSpec SMALL_BACK = RegionSpec.of(352, 32, 32, 512, 384, 576);
	public static RegionSpec SMALL_TOP = RegionSpec.of(32, 0, 320, 32, 384, 576);
	public static RegionSpec SMALL_BOTTOM = RegionSpec.of(0, 544, 320, 32, 384, 576);
	private static final int MAX_ATTEMPTS = 50;
	public static final int BUFFER_CAPACITY;
	private FloatBuffer uvBuffer;

	public CloakAtlasGrid(int maxTextureSize) {
		super(maxTextureSize);
	}

	@Override
	public void configure(int tileWidth, int tileHeight, int frameCount) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.paddedTileWidth = (int)Math.ceil((double)((float)tileWidth * 0.54545456F));
		this.paddedTileHeight = (int)Math.ceil((double)((float)tileHeight * 1.055147F));
		this.columns = (int)Math.floor((float)this.maxTextureSize / (float)this.paddedTileWidth);
		this.textureWidth = this.columns * this.paddedTileWidth;
		this.textureHeight = this.maxTextureSize;
		int attemptFrameCount = frameCount;

		// Grows the assumed frame count one column at a time until the textures, each losing one
		// tile to the repeated first frame, fit every frame. Example: 5 columns, paddedTileHeight 500,
		// maxTextureSize 2048 and 10 frames fail at 2 rows (9 < 10) and pass at 3 rows (14 >= 10). After
		// 50 tries the last values stand.
		for(int i = 0; i < 50; ++i) {
			float xd = (float)(Math.ceil((float)attemptFrameCount / (float)this.columns) * this.paddedTileHeight);
			this.textureCount = (int)Math.ceil(xd / (float)this.maxTextureSize);
			this.textureHeight = (int)(xd / (float)this.textureCount);
			this.rows = (int)Math.floor((float)this.textureHeight / (float)this.paddedTileHeight);
			this.tilesPerTexture = this.columns * this.rows;
			if (this.textureCount * (this.tilesPerTexture - 1) >= frameCount) {
				break;
			}

			attemptFrameCount += this.columns;
		}

		this.textureHeight = MathUtil.fitToStep(this.textureHeight, this.paddedTileHeight, this.maxTextureSize);
		this.rows = (int)Math.floor((float)this.textureHeight / (float)this.paddedTileHeight);
		// With a single row, the texture is widened to hold every frame plus the repeated first
		// one, ignoring the column count.
		if (this.rows == 1) {
			this.textureWidth = (frameCount + 1) * this.paddedTileWidth;
			this.tilesPerTexture = frameCount + 1;
		} else {
			this.tilesPerTexture = this.columns * this.rows;
		}

		// uScale and vScale are one tile's share of the texture, which is the step fillUvs adds
		// per column and per row.
		this.uScale = (float)this.paddedTileWidth / (float)this.textureWidth;
		this.vScale = (float)this.paddedTileHeight / (float)this.textureHeight;
	}

	@Override
	public int hashCode() {
		if (this.cachedHash != -1) {
			return this.cachedHash;
		} else {
			// Unlike the base grid, this hash also covers texture width and height.
			this.cachedHash = Functions.hashInts(this.maxTextureSize, this.paddedTileWidth, this.paddedTileHeight, this.textureWidth, this.textureHeight);
			return this.cachedHash;
		}
	}

	/**
	 * Reads uvBuffer and writes float2 by absolute index, leaving both buffer positions unchanged.
	 */
	public void fillUvs(int frameIndex, FloatBuffer float2) {
		// The first fixedCount * 2 floats are copied without any offset.
		for(int i = 0; i < ClothRenderer.getConfig().fixedCount() * 2; ++i) {
			float2.put(i + 0, this.uvBuffer.get(i + 0));
			float2.put(i + 1, this.uvBuffer.get(i + 1));
		}

		// maxFrame is the modulo divisor below, so tilesPerTexture must be above 1.
		int maxFrame = this.tilesPerTexture - 1;
		if (maxFrame <= 0) {
			LOGGER.throwIllegalState("Invalid atlas configuration: tilesPerTexture must be > 1, got {}", this.tilesPerTexture);
		}

		// Skips tile 0, which holds only the main region, and wraps by tilesPerTexture - 1.
		// Example: with tilesPerTexture 10 and 4 columns, frameIndex 12 gives 12 % 9 + 1 = 4,
		// which is column 0, row 1.
		int virtualFrame = frameIndex % maxFrame + 1;
		int x = virtualFrame % this.columns;
		int y = virtualFrame / this.columns;

		// Each remaining u,v pair is moved from tile 0 to the chosen tile by adding whole tile
		// steps.
		for(int i = ClothRenderer.getConfig().fixedCount() * 2; i < this.uvBuffer.capacity(); i += 2) {
			float u = this.uvBuffer.get(i);
			float v = this.uvBuffer.get(i + 1);
			float2.put(i, u + (float)x * this.uScale);
			float2.put(i + 1, v + (float)y * this.vScale);
		}

	}

	/**
	 * The buffer is filled in a fixed order: main grid, left grid, right strip, back strip
	 * reversed, then top and bottom strips. w and h scale spec coordinates by one tile's share of
	 * the texture, and the relative puts end exactly at BUFFER_CAPACITY.
	 */
	public void generateUvs() {
		this.uvBuffer = FloatBuffer.allocate(BUFFER_CAPACITY);
		float w = (float)this.paddedTileWidth / (float)this.textureWidth;
		float h = (float)this.paddedTileHeight / (float)this.textureHeight;
		this.putRegion(this.uvBuffer, SMALL_MAIN, w, h);
		this.putRegion(this.uvBuffer, SMALL_LEFT, w, h);
		this.putVerticalStrip(this.uvBuffer, SMALL_RIGHT, w, h);
		this.putFlippedStrip(this.uvBuffer, SMALL_BACK, w, h);
		this.putHorizontalStrip(this.uvBuffer, SMALL_TOP, w, h);
		this.putHorizontalStrip(this.uvBuffer, SMALL_BOTTOM, w, h);
	}

	/**
	 * Writes an xCount by yCount grid, with x in the outer loop and y in the inner loop, placing
	 * points width/(xCount-1) and height/(yCount-1) apart.
	 */
	private void putRegion(FloatBuffer uvBuffer, RegionSpec spec, float w, float h) {
		float x = spec.x;

		for(int i = 0; i < ClothRenderer.getConfig().xCount(); ++i) {
			float y = spec.y;

			for(int j = 0; j < ClothRenderer.getConfig().yCount(); ++j) {
				uvBuffer.put(x * w).put(y * h);
				y += spec.height / (ClothRenderer.getConfig().yCount() - 1);
			}

			x += spec.width / (ClothRenderer.getConfig().xCount() - 1);
		}

	}

	/**
	 * Writes yCount rows of two points each, one at x and one at x plus width.
	 */
	private void putVerticalStrip(FloatBuffer uvBuffer, RegionSpec spec, float w, float h) {
		float y = spec.y;

		for(int i = 0; i < ClothRenderer.getConfig().yCount(); ++i) {
			float x = spec.x;

			for(int j = 0; j < 2; ++j) {
				uvBuffer.put(x * w).put(y * h);
				x += spec.width;
			}

			y += spec.height / (ClothRenderer.getConfig().yCount() - 1);
		}

	}

	/**
	 * Works like the vertical strip, except each row starts at the right edge, giving the mirrored
	 * order.
	 */
	private void putFlippedStrip(FloatBuffer uvBuffer, RegionSpec spec, float w, float h) {
		float y = spec.y;

		for(int i = 0; i < ClothRenderer.getConfig().yCount(); ++i) {
			float x = spec.x + spec.width;

			for(int j = 1; j >= 0; --j) {
				uvBuffer.put(x * w).put(y * h);
				x -= spec.width;
			}

			y += spec.height / (ClothRenderer.getConfig().yCount() - 1);
		}

	}

	/**
	 * Writes xCount columns of two points each, one at y and one at y plus height.
	 */
	private void putHorizontalStrip(FloatBuffer uvBuffer, RegionSpec spec, float w, float h) {
		float x = spec.x;

		for(int i = 0; i < ClothRenderer.getConfig().xCount(); ++i) {
			float y = spec.y;

			for(int j = 0; j < 2; ++j) {
				uvBuffer.put(x * w).put(y * h);
				y += spec.height;
			}

			x += spec.width / (ClothRenderer.getConfig().xCount() - 1);
		}

	}

	static {
		// Counts two grids of xCount*yCount pairs, two vertical strips of yCount*2 pairs and two
		// horizontal strips of xCount*2 pairs, at two floats per pair; xCount 10 and yCount 10
		// give 400 + 80 + 80 = 560.
		BUFFER_CAPACITY = ClothRenderer.getConfig().xCount() * ClothRenderer.getConfig().yCount() * 2 * 2 + ClothRenderer.getConfig().yCount() * 2 * 2 * 2 + ClothRenderer.getConfig().xCount() * 2 * 2 * 2;
	}
}
