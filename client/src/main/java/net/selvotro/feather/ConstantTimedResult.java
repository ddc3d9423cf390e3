/*
 * Geometry that carries a player state and a texture key. Its sort key is always 0 and it is never
 * translucent, so all instances sort equally.
 */
package net.selvotro.feather;

public class ConstantTimedResult implements Geometry {

	public final AnimatablePlayerState sourceEntry;
	public final TextureKey sourceData;
	
	public ConstantTimedResult(AnimatablePlayerState sourceEntry, TextureKey sourceData) {
		this.sourceEntry = sourceEntry;
		this.sourceData = sourceData;
	}

	@Override
	public long sortKey() {
		return 0;
	}

	@Override
	public boolean isTranslucent() {
		return false;
	}
}
