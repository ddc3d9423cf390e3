/*
 * Draws wireframe boxes around entities in the world, in a colour chosen per entity category, plus
 * an optional flat box at eye height. update2 registers a key binding that flips hitboxesVisible
 * and a secondary entity renderer; for each entity the renderer checks the module state, asks
 * getHitboxColor for a colour, shifts the entity's box so it is relative to the entity's own
 * coordinates and hands it to drawBox, which writes the twelve edges as line vertices. A player
 * matched by the loaded player filter takes the filter's colour before any category rule is tried.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_238;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

@Singleton
@FeatherModule(
    type = ModuleType.HITBOX,
    details =
        @ModuleDetails(
            nameKey = "feather.modulename.hitbox",
            iconUrl = "https://assets.feathercdn.net/game/mods/hitbox.svg",
            descriptionKey = "feather.moduledescription.hitbox"))
@SuppressWarnings({"unused"})
public class HitboxModule extends ToggleableModule<HitboxModule.HitboxSettings> {

  // Checked first in getHitboxColor; when loaded and matching a player, its colour replaces the
  // category colour.
  private final PlayerFilter playerFilter;
  private final KeyBindingHandler keyBindings;
  // Starts true, so boxes show until the toggle key is pressed; only the key binding changes it.
  private boolean hitboxesVisible = true;

  @Inject
  HitboxModule(
      PlayerFilter playerFilter,
      KeyBindingHandler keyBindings) {
    this.playerFilter = playerFilter;
    this.keyBindings = keyBindings;
  }

  @Override
  public void update2() {
    // The key comes from context through a supplier; presses while the module is unloaded leave
    // the flag unchanged.
    this.keyBindings.addBinding(
        () -> this.context.toggleHitboxesKey,
        () -> {
          if (!isLoaded()) {
            return;
          }

          hitboxesVisible = !hitboxesVisible;
        });

    EntityRenderHook.secondaryRenderers.add((entity, x, y, z, matrices, buffers) -> {
      // Nothing is drawn while the module is unloaded or hidden by the toggle, nor for an entity
      // whose method_5767() returns true.
      if (!isLoaded() || !hitboxesVisible) return;
      if (entity.method_5767()) return;

      Optional<Integer> optionalColor = getHitboxColor(entity);
      // An empty result means the entity's category is switched off or its colour setting is null,
      // so no box is drawn.
      if (!optionalColor.isPresent()) return;

      int color = optionalColor.get();

      // Subtracting the coordinates from method_23317, method_23318 and method_23321 moves the box
      // so its corners are relative to that point.
      class_238 box = entity.method_5829().method_989(-entity.method_23317(), -entity.method_23318(), -entity.method_23321());
      // Both y bounds are the box's lower y plus method_5751(), so this box has zero height and
      // draws as a flat rectangle across the box's x and z extent.
      class_238 eyeBox = new class_238(box.field_1323, box.field_1322 + entity.method_5751(), box.field_1321, box.field_1320, box.field_1322 + entity.method_5751(), box.field_1324);

      drawBox(matrices, buffers, box, color);
      // The eye box colour comes from the java.awt.Color setting through getRGB rather than
      // through getCurrentRgb.
      if (context.showEyeLevel)
        drawBox(matrices, buffers, eyeBox, context.eyeLevelColor.getRGB());
    });
  }

  private void drawBox(class_4587 matrices, class_4597 buffers, class_238 box, int rgb) {
    // Each channel is divided by 255 below, giving the 0 to 1 floats passed to method_22915; e.g.
    // a channel of 255 becomes 1.0.
    float red = ColorUtil.red(rgb);
    float green = ColorUtil.green(rgb);
    float blue = ColorUtil.blue(rgb);
    float alpha = ColorUtil.alpha(rgb);

    float r2 = (float) (red / 255.0F);
    float g2 = (float) (green / 255.0F);
    float b2 = (float) (blue / 255.0F);
    float a2 = (float) (alpha / 255.0F);

    // One vertex consumer from buffers, for the layer returned by class_12249.method_76015(),
    // receives all 24 vertices.
    class_4588 line = buffers.method_73477(class_12249.method_76015());

    // The current matrix entry is passed with every position and normal call.
    class_4587.class_4665 entry = matrices.method_23760();

    float minX = (float) box.field_1323;
    float minY = (float) box.field_1322;
    float minZ = (float) box.field_1321;
    float maxX = (float) box.field_1320;
    float maxY = (float) box.field_1325;
    float maxZ = (float) box.field_1324;
    // Passed to method_75298 for every vertex.
    float lineWidth = 2;

    // Each consecutive pair of vertices differs along one axis only and spans one edge; this first
    // group of four pairs runs along x, each carrying (1, 0, 0) to method_60831.
    line.method_56824(entry, minX, minY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, minY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, minY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, minY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, maxY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, maxY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, maxY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, maxY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 1.0F, 0.0F, 0.0F).method_75298(lineWidth);

    // The four edges along y, each pair carrying (0, 1, 0).
    line.method_56824(entry, minX, minY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, maxY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, minY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, maxY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, minY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, maxY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, minY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, maxY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 1.0F, 0.0F).method_75298(lineWidth);

    // The four edges along z, each pair carrying (0, 0, 1); with the groups above this makes 12
    // edges.
    line.method_56824(entry, minX, minY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, minY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, minY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, minY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, maxY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, minX, maxY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, maxY, minZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
    line.method_56824(entry, maxX, maxY, maxZ).method_22915(r2, g2, b2, a2).method_60831(entry, 0.0F, 0.0F, 1.0F).method_75298(lineWidth);
  }

  private Optional<Integer> getHitboxColor(class_1297 entity) {
    boolean isProjectile = entity instanceof class_1676;
    ChromaColor color = null;

    // The filter colour wins over every category setting, including a disabled playerHitboxes.
    if (playerFilter.isLoaded() && entity instanceof class_1657 && playerFilter.matches((class_1657) entity)) {
      return Optional.of(playerFilter.getColor());
    }

    // Branches are tried in order and the first instanceof match decides, so an entity matching
    // two of these classes gets the earlier one's setting; a disabled category yields null and no
    // box.
    if (isProjectile) {
      color = context.projectileHitboxes ? context.projectileHitboxColor : null;
    } else if (entity instanceof class_1542) {
      color = context.itemDropHitboxes ? context.itemDropHitboxColor : null;
    } else if (entity instanceof class_1429) {
      color = context.animalHitboxes ? context.animalHitboxColor : null;
    } else if (entity instanceof class_1308) {
      color = context.monsterHitboxes ? context.monsterHitboxColor : null;
    } else if (entity instanceof class_1657) {
      color = context.playerHitboxes ? context.playerHitboxColor : null;
    } else {
      // Entities outside all listed classes use mainColor, which has no on/off switch of its own.
      color = context.mainColor;
    }

    if (color == null) return Optional.empty();
    // The ChromaColor is turned into a packed colour only here, when the renderer asks.
    return Optional.of(color.getCurrentRgb());
  }

  // Settings read through context by the renderer and getHitboxColor; each category pairs an
  // on/off flag with a colour option that depends on it.
  public static class HitboxSettings extends ModuleConfig {

    @Order(0)
    public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

    /**
     * Colour for entities that match none of the category checks in getHitboxColor.
     */
    @Option(
        key = "mainColor",
        nameKey = "feather.commonterm.maincolor",
        defaultValue = "",
        order = @Order(1))
    public ChromaColor mainColor;

    /**
     * Adds the flat eye-height box after the main box.
     */
    @Option(
        key = "showEyeLevel",
        nameKey = "feather.modules.hitbox.showEyeLevel",
        defaultValue = "true",
        order = @Order(2))
    public boolean showEyeLevel;

    /**
     * Kept as java.awt.Color, unlike the ChromaColor category colours.
     */
    @Option(
        key = "eyeLevelColor",
        nameKey = "feather.modules.hitbox.eyeLevelColor",
        dependsOn = @DependsOn(key = "showEyeLevel"),
        defaultValue = "255/0/0",
        order = @Order(3))
    public Color eyeLevelColor;

    /**
     * Bound in update2; each press while loaded flips hitboxesVisible.
     */
    @Option(
        key = "toggleHitboxesKey",
        nameKey = "feather.modules.hitbox.toggleHitboxesKey",
        defaultValue = "0",
        order = @Order(3))
    public KeyBinding toggleHitboxesKey;

    @Order(10)
    public NamedEntry playerHitboxesTitle = new NamedEntry("feather.titles.playerhitboxes");

    /**
     * Covers class_1657 entities not matched by the player filter and not caught by an earlier
     * branch.
     */
    @Option(
        key = "playerHitboxes",
        nameKey = "Player Hitboxes",
        defaultValue = "true",
        order = @Order(11))
    public boolean playerHitboxes;

    /**
     * Read only while playerHitboxes is true.
     */
    @Option(
        key = "playerHitboxColor",
        nameKey = "feather.commonterm.color",
        dependsOn = @DependsOn(key = "playerHitboxes"),
        order = @Order(12))
    public ChromaColor playerHitboxColor;

    @Order(20)
    public NamedEntry monsterHitboxesTitle = new NamedEntry("feather.titles.monsterhitboxes");

    /**
     * Checked after class_1429, so it only covers class_1308 entities that are not class_1429.
     */
    @Option(
        key = "monsterHitboxes",
        nameKey = "Monster Hitboxes",
        defaultValue = "true",
        order = @Order(21))
    public boolean monsterHitboxes;

    /**
     * Read only while monsterHitboxes is true.
     */
    @Option(
        key = "monsterHitboxColor",
        nameKey = "feather.commonterm.color",
        dependsOn = @DependsOn(key = "monsterHitboxes"),
        order = @Order(22))
    public ChromaColor monsterHitboxColor;

    @Order(30)
    public NamedEntry animalHitboxesTitle = new NamedEntry("feather.titles.animalhitboxes");

    /**
     * Checked before the class_1308 branch, so it wins for an entity matching both.
     */
    @Option(
        key = "animalHitboxes",
        nameKey = "Animal Hitboxes",
        defaultValue = "true",
        order = @Order(31))
    public boolean animalHitboxes;

    /**
     * Read only while animalHitboxes is true.
     */
    @Option(
        key = "animalHitboxColor",
        nameKey = "feather.commonterm.color",
        dependsOn = @DependsOn(key = "animalHitboxes"),
        order = @Order(32))
    public ChromaColor animalHitboxColor;

    @Order(40)
    public NamedEntry projectileHitboxesTitle = new NamedEntry("feather.titles.projectilehitboxes");

    /**
     * Applies to class_1676 entities, the first category branch tried.
     */
    @Option(
        key = "projectileHitboxes",
        nameKey = "Projectile Hitboxes",
        defaultValue = "true",
        order = @Order(41))
    public boolean projectileHitboxes;

    /**
     * Read only while projectileHitboxes is true.
     */
    @Option(
        key = "projectileHitboxColor",
        nameKey = "feather.commonterm.color",
        dependsOn = @DependsOn(key = "projectileHitboxes"),
        order = @Order(42))
    public ChromaColor projectileHitboxColor;

    @Order(50)
    public NamedEntry itemDropHitboxesTitle = new NamedEntry("feather.titles.itemdrophitboxes");

    /**
     * Applies to class_1542 entities, tried right after projectiles.
     */
    @Option(
        key = "itemDropHitboxes",
        nameKey = "Item Drop Hitboxes",
        defaultValue = "true",
        order = @Order(51))
    public boolean itemDropHitboxes;

    /**
     * Read only while itemDropHitboxes is true.
     */
    @Option(
        key = "itemDropHitboxColor",
        nameKey = "feather.commonterm.color",
        dependsOn = @DependsOn(key = "itemDropHitboxes"),
        order = @Order(52))
    public ChromaColor itemDropHitboxColor;
  }
}
