/*
 * Fixed pixel bounds of a texture clip region. FULL sets every bound to -1 and sets fullTexture,
 * marking the whole texture.
 */
package net.selvotro.feather;

public class TextureRegion4 implements ClipRegion {

	public static TextureRegion4 FULL = new TextureRegion4(-1, -1, -1, -1, true);

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;
	public final boolean fullTexture;

	public TextureRegion4(int left, int top, int right, int bottom, boolean fullTexture) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.fullTexture = fullTexture;
	}
}
