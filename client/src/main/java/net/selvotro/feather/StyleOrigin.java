/*
 * Records where a style was declared: a location string, an optional selector and a map from int
 * keys to declaration strings. Two origins are equal when all three values are equal.
 * captureOrigin builds one from the call stack, but only while the enabled flag is true.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the origin of a style or declaration. This is used to provide information about where
 * a style or declaration came from, which is useful for debugging.
 */
public final class StyleOrigin {
  /**
   * Evaluated once, when the class initializes; a later change to the flag has no effect.
   */
  public static final boolean enabled = WishFlags.isImguiEnabled();

  private final String location;

  private final @Nullable String selector;

  private final Int2ObjectMap<String> declarations;

  /**
   * Walks the stack from this frame and skips frames of PropertyBuilder and StyleOrigin, so the
   * first remaining frame is the code that asked for the origin. Returns null when disabled or
   * when no such frame exists.
   */
  @Nullable
  static StyleOrigin captureOrigin() {
    if (!enabled) {
      return null;
    }
    return StackWalker.getInstance()
        .walk(
            s ->
                s.filter(
                        f ->
                            !f.getClassName().equals(PropertyBuilder.class.getName())
                                && !f.getClassName().equals(StyleOrigin.class.getName()))
                    .findFirst())
        .map(
            sf -> {
              String className = sf.getClassName();
              // Strips the package name. For example, a frame in com.x.Foo gives a location such
              // as "Foo.build(Foo.java:42)".
              int dotIndex = className.lastIndexOf('.');
              if (dotIndex != -1) {
                className = className.substring(dotIndex + 1);
              }
              String location =
                  className
                      + "."
                      + sf.getMethodName()
                      + "("
                      + sf.getFileName()
                      + ":"
                      + sf.getLineNumber()
                      + ")";
              // Captured origins always have no selector and empty declarations.
              return new StyleOrigin(location, null, Int2ObjectMaps.emptyMap());
            })
        .orElse(null);
  }

  /**
   * Stores the map as given, so later changes to it show through getDeclarations.
   */
  public StyleOrigin(
      String location, @Nullable String selector, Int2ObjectMap<String> declarations) {
    this.location = location;
    this.selector = selector;
    this.declarations = declarations;
  }

  public String getLocation() {
    return location;
  }

  public @Nullable String getSelector() {
    return selector;
  }

  public Int2ObjectMap<String> getDeclarations() {
    return declarations;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Compares location, selector and declarations in that order, treating two nulls as equal.
    if (!(o instanceof StyleOrigin other)) return false;
    final Object this$location = this.getLocation();
    final Object other$location = other.getLocation();
    if (this$location == null ? other$location != null : !this$location.equals(other$location))
      return false;
    final Object this$selector = this.getSelector();
    final Object other$selector = other.getSelector();
    if (this$selector == null ? other$selector != null : !this$selector.equals(other$selector))
      return false;
    final Object this$declarations = this.getDeclarations();
    final Object other$declarations = other.getDeclarations();
    if (this$declarations == null
        ? other$declarations != null
        : !this$declarations.equals(other$declarations)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, using multiplier 59 and 43 for a null
    // field, so equal origins get equal hashes.
    final int PRIME = 59;
    int result = 1;
    final Object $location = this.getLocation();
    result = result * PRIME + ($location == null ? 43 : $location.hashCode());
    final Object $selector = this.getSelector();
    result = result * PRIME + ($selector == null ? 43 : $selector.hashCode());
    final Object $declarations = this.getDeclarations();
    result = result * PRIME + ($declarations == null ? 43 : $declarations.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Prints all three fields, which is the debugging view of where a style came from.
    return "StyleOrigin(location="
        + this.getLocation()
        + ", selector="
        + this.getSelector()
        + ", declarations="
        + this.getDeclarations()
        + ")";
  }
}
