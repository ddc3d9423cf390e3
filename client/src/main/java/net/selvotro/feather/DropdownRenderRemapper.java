package net.selvotro.feather;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.extensibility.IRemapper;

/**
 * Mixin remapper that maps the render method {@code method_25343(class_332, int, int, boolean, float)}
 * of Lattice's {@code DropdownWidget$Entry} to its {@code renderContent} name. Everything else passes
 * through unchanged.
 */
public final class DropdownRenderRemapper implements IRemapper {
  private static final String TARGET_OWNER = "com/moulberry/lattice/widget/DropdownWidget$Entry";
  private static final String TARGET_NAME = "method_25343";
  private static final String TARGET_DESC = "(Lnet/minecraft/class_332;IIZF)V";

  /**
   * Each call adds another instance. The remapper affects only mapping done after it is
   * registered.
   */
  public static void install() {
    MixinEnvironment.getDefaultEnvironment().getRemappers().add(new DropdownRenderRemapper());
  }

  @Override
  public String mapMethodName(String owner, String name, String desc) {
    // Owner, name and descriptor must all match, so same-named methods on other owners or with
    // other signatures keep their names.
    if (TARGET_NAME.equals(name) && TARGET_OWNER.equals(owner) && TARGET_DESC.equals(desc)) {
      return "renderContent";
    }
    return name;
  }

  @Override
  public String mapFieldName(String owner, String name, String desc) {
    // Field names, type names and descriptors pass through unchanged in both directions.
    return name;
  }

  @Override
  public String map(String typeName) {
    return typeName;
  }

  @Override
  public String unmap(String typeName) {
    return typeName;
  }

  @Override
  public String mapDesc(String desc) {
    return desc;
  }

  @Override
  public String unmapDesc(String desc) {
    return desc;
  }
}
