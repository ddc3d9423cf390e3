/*
 * Pairs a player animation state with a texture key as Geometry that always reports sort key 0 and
 * is never translucent.
 */
package net.selvotro.feather;

public class DataPair implements Geometry {

  public final AnimatablePlayerState first;
  public final TextureKey second;

  public DataPair(AnimatablePlayerState first, TextureKey second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public long sortKey() {
    return 0L;
  }

  @Override
  public boolean isTranslucent() {
    return false;
  }
}
