/*
 * Lists pixel formats, each pairing a display name with an int constant. fromGlEnum resolves a
 * constant back to its format through a static map that is built once, when the enum class loads.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

@Deprecated
public enum GlPixelFormat {
  RED("RED", 0x1903),
  RG("RG", 0x8227),
  RGB("RGB", 0x1907),
  RGBA("RGBA", 0x1908),
  BGRA("BGRA", 0x80E1),

  DEPTH_COMPONENT("DEPTH_COMPONENT", 0x1902),
  DEPTH_STENCIL("DEPTH_STENCIL", 0x84F9);

  private static final Int2ObjectMap<GlPixelFormat> LOOKUP;

  static {
    // The map is sized to the number of constants. If two constants shared a value, the later one
    // in declaration order would win.
    var map =
            new Int2ObjectOpenHashMap<GlPixelFormat>(values().length, 0.75F);

    for (var format : values()) {
      map.put(format.glEnum, format);
    }

    // The map is wrapped as read-only, so callers cannot change the lookup.
    LOOKUP = Int2ObjectMaps.unmodifiable(map);
  }

  private final String name;
  private final int glEnum;

  GlPixelFormat(String name, int glEnum) {
    this.name = name;
    this.glEnum = glEnum;
  }

  public int getGlEnum() {
    return this.glEnum;
  }

  @Override
  public String toString() {
    return this.name;
  }

  /**
   * An unknown constant throws IllegalArgumentException instead of returning null.
   */
  public static GlPixelFormat fromGlEnum(int glEnum) {
    var format = LOOKUP.get(glEnum);

    if (format == null) {
      throw new IllegalArgumentException(
              "Unknown FGlPixelFormat: " + glEnum);
    }

    return format;
  }
}
