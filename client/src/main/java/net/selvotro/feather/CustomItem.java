/*
 * Item abstraction with interface-prefixed accessors, plus default methods that turn rarity into a
 * display colour and format the shown name.
 */
package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public interface CustomItem {
  boolean interfaceIsEmpty();

  boolean interfaceMatches(@NotNull CustomItem the);

  Rarity interfaceGetRarity();

  default int getRarityColor() {
    // Starts from opaque white, which COMMON keeps; UNCOMMON, RARE and EPIC take the YELLOW, AQUA
    // and LIGHT_PURPLE chat colours, falling back to white when that colour is null.
    int currentColor = Color.WHITE.getRGB();
    Rarity rarity = interfaceGetRarity();
    if (rarity == Rarity.UNCOMMON) {
      currentColor = ChatColor.YELLOW.color != null ? ChatColor.YELLOW.color : currentColor;
    } else if (rarity == Rarity.RARE) {
      currentColor = ChatColor.AQUA.color != null ? ChatColor.AQUA.color : currentColor;
    } else if (rarity == Rarity.EPIC) {
      currentColor = ChatColor.LIGHT_PURPLE.color != null ? ChatColor.LIGHT_PURPLE.color : currentColor;
    }
    return currentColor;
  }

  int interfaceGetAmount();

  CustomItem getInterfaceCopy();

  String interfaceGetName();

  boolean interfaceHasCustomName();

  default String getDisplayName() {
    // Strips one leading '[' and one trailing ']', so "[Iron Sword]" becomes "Iron Sword"; custom
    // names are then wrapped in double quotes.
    String name = interfaceGetName().replaceFirst( "^\\[", "").replaceFirst( "]$", "");
    if( interfaceHasCustomName( ) ) {
      return "\"" + name + "\"";
    }
    return name;
  }

  ToolType interfaceGetType();

  float interfaceGetAttack();

  int interfaceGetDurability();

  float interfaceGetProtection(ToolType toolType);

  float interfaceGetToughness(ToolType toolType);

  float interfaceGetHarvestSpeed(ToolType toolType);

  float interfaceGetAttackSpeed();

  public static enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;
  }

  public static enum ToolType {
    AXE,
    PICKAXE,
    SHOVEL,
    HOE,
    BOOTS,
    LEGGINGS,
    CHESTPLATE,
    HELMET,
    SHEARS,
    /**
     * OTHER is the only constant whose shouldCompare returns false; all the others use the
     * constructor that sets compare to true.
     */
    OTHER(false);

    final boolean compare;

    private ToolType() {
      this.compare = true;
    }

    private ToolType(boolean compare) {
      this.compare = compare;
    }

    public boolean shouldCompare() {
      return this.compare;
    }
  }

}
