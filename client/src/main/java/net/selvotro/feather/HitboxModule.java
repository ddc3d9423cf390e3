/*
 * Draws entity bounding boxes, and optionally a flat eye-level box, as geometry queued for the
 * WORLD_AFTER_ENTITIES phase. initialize registers two handlers: a key handler that flips a local
 * on/off flag, and a listener on EntityRenderListener.secondaryRenderEvent. For each rendered
 * entity, that listener runs a chain of early exits, picks a colour and submits a HitboxGeometry
 * to the PhaseSceneQueue. The colour comes from TeamTracker for teammates and otherwise from
 * HitboxConfig by EntityCategory; a category that is switched off means nothing is drawn. The
 * listener reads config fields on every event, so setting changes apply from the next rendered
 * entity.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.matrix.IWorldPose;

import java.awt.Color;
import java.util.OptionalInt;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;

import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(
   primaryType = ModuleType.HITBOX,
   secondaryType = @ModuleInfo2(
      translationKey = "wish.modulename.hitbox",
      iconUrl = "https://assets.client.example/assets/game/mods/hitbox.svg",
      description = "wish.moduledescription.hitbox",
      keywords = {}
   )
)
public class HitboxModule extends ModBase<HitboxModule.HitboxConfig> {
   // Supplies the teammate test and teammate colour, which take precedence over the category
   // colours.
   private final TeamTracker teamTracker;
   private final KeyBindHandler keyBindRegistry;
   // Receives every hitbox and eye-level box; nothing is drawn directly in this class.
   private final PhaseSceneQueue sceneStorage;
   // Show/hide switch flipped by the hitbox key, separate from the module's own isEnabled state;
   // both must be true for anything to be drawn. It starts true and lives only in this instance,
   // not in HitboxConfig.
   private boolean enabled = true;

   @Inject
   HitboxModule(TeamTracker teamTracker, KeyBindHandler keyBindRegistry, PhaseSceneQueue sceneStorage) {
      this.teamTracker = teamTracker;
      this.keyBindRegistry = keyBindRegistry;
      this.sceneStorage = sceneStorage;
   }

   @Override
   public void initialize() {
      // The key is passed as a supplier that reads the current config field, not its value at
      // registration. Presses while the module is disabled are ignored, so the flag cannot change
      // in the background.
      this.keyBindRegistry.register(() -> this.config.toggleHitboxesKey, () -> {
         if (!this.isEnabled()) {
            return;
         }

         this.enabled = !this.enabled;
      });
      EntityRenderListener.secondaryRenderEvent.register((entity, posX, posY, posZ, poseStack) -> {
         if (!this.isEnabled()) {
            return;
         }

         if (!this.enabled) {
            return;
         }

         // Entities drawn while EntityAtlasRenderer is rendering get no boxes.
         if (EntityAtlasRenderer.isRendering()) {
            return;
         }

         if (entity == null) {
            return;
         }

         // Entities for which method_5767 returns true get no box.
         if (entity.method_5767()) {
            return;
         }

         // No boxes are queued while IrisCompat reports a shadow pass.
         if (IrisCompat.IrisApiBridge.isRenderingShadowPass()) {
            return;
         }

         // An empty result means the entity's category is switched off in the config; a teammate
         // still gets a colour in that case, because the team check comes first.
         OptionalInt colorHolder = this.getHitboxColor(entity);
         if (!colorHolder.isPresent()) {
            return;
         }

         int color = colorHolder.getAsInt();
         // Offsets the box from method_5829 by the negated results of method_23317, method_23318
         // and method_23321, one per argument of method_989. Both boxes below are then drawn with
         // the single pose built from poseStack.
         class_238 boundingBox = entity.method_5829().method_989(-entity.method_23317(), -entity.method_23318(), -entity.method_23321());
         // Built from the two matrices of the current poseStack entry, method_23761 and
         // method_23762.
         IWorldPose pose = new FWorldPose(poseStack.method_23760().method_23761(), poseStack.method_23760().method_23762());
         this.sceneStorage.submitGeometry(RenderPhase.WORLD_AFTER_ENTITIES, new HitboxGeometry(pose, boundingBox, color));

         // The eye-level box copies the first, third, fourth and sixth bounds of the hitbox. It
         // sets both the second and fifth to field_1322 plus method_5751, so it has zero extent on
         // that axis; e.g. field_1322 = 0.0 and method_5751 = 1.62 gives 1.62 for both. It always
         // uses eyeLevelColor, never a team or category colour.
         if (this.config.showEyeLevel) {
            class_238 eyeLevelBox = new class_238(
               boundingBox.field_1323,
               boundingBox.field_1322 + entity.method_5751(),
               boundingBox.field_1321,
               boundingBox.field_1320,
               boundingBox.field_1322 + entity.method_5751(),
               boundingBox.field_1324
            );
            this.sceneStorage.submitGeometry(RenderPhase.WORLD_AFTER_ENTITIES, new HitboxGeometry(pose, eyeLevelBox, this.config.eyeLevelColor.getRGB()));
         }
      });
   }

   // The teammate colour wins over the category colour: a teammate whose category is switched off
   // still gets TeamTracker's render colour. The teammate test applies only when the tracker is
   // enabled and the entity is a class_1657. Otherwise EntityCategory.of(entity.getClass()) picks
   // a ColorSetting, and getChromaRgb gives the int that is drawn.
   private OptionalInt getHitboxColor(class_1297 entity) {
      if (this.teamTracker.isEnabled() && entity instanceof class_1657 && this.teamTracker.isTeammate((class_1657)entity)) {
         return OptionalInt.of(this.teamTracker.getRenderColor());
      }

      ColorSetting color = this.config.getColorForCategory(EntityCategory.of(entity.getClass()));
      if (color == null) {
         return OptionalInt.empty();
      }

      return OptionalInt.of(color.getChromaRgb());
   }

   // Menu settings for the module. Each entity category has an on/off boolean and a ColorSetting
   // that depends on it through @Dependency. The @Order values group each category as title,
   // switch, colour, in blocks of ten.
   public static class HitboxConfig extends ModuleConfig {
      @Order(value = 0)
      public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");
      @SettingInfo(key = "showEyeLevel", translationKey = "wish.modules.hitbox.showEyeLevel", defaultValue = "true", order = @Order(value = 2))
      public boolean showEyeLevel;
      @SettingInfo(
         key = "eyeLevelColor",
         translationKey = "wish.modules.hitbox.eyeLevelColor",
         dependsOn = @Dependency(key = "showEyeLevel"),
         defaultValue = "255/0/0",
         order = @Order(value = 3)
      )
      public Color eyeLevelColor;
      @SettingInfo(key = "toggleHitboxesKey", translationKey = "wish.modules.hitbox.toggleHitboxesKey", defaultValue = "0", order = @Order(value = 3))
      public KeyCombo toggleHitboxesKey;
      @Order(value = 10)
      public ModDescriptor playerHitboxesTitle = new ModDescriptor("wish.titles.playerhitboxes");
      @SettingInfo(key = "playerHitboxes", translationKey = "Player Hitboxes", defaultValue = "true", order = @Order(value = 11))
      public boolean playerHitboxes;
      @SettingInfo(key = "playerHitboxColor", translationKey = "wish.commonterm.color", defaultValue = "false/255/255/255", dependsOn = @Dependency(key = "playerHitboxes"), order = @Order(value = 12))
      public ColorSetting playerHitboxColor;
      @Order(value = 20)
      public ModDescriptor monsterHitboxesTitle = new ModDescriptor("wish.titles.monsterhitboxes");
      @SettingInfo(key = "monsterHitboxes", translationKey = "Monster Hitboxes", defaultValue = "true", order = @Order(value = 21))
      public boolean monsterHitboxes;
      @SettingInfo(
         key = "monsterHitboxColor", translationKey = "wish.commonterm.color", defaultValue = "false/255/255/255", dependsOn = @Dependency(key = "monsterHitboxes"), order = @Order(value = 22)
      )
      public ColorSetting monsterHitboxColor;
      @Order(value = 30)
      public ModDescriptor animalHitboxesTitle = new ModDescriptor("wish.titles.animalhitboxes");
      @SettingInfo(key = "animalHitboxes", translationKey = "Animal Hitboxes", defaultValue = "true", order = @Order(value = 31))
      public boolean animalHitboxes;
      @SettingInfo(
         key = "animalHitboxColor", translationKey = "wish.commonterm.color", defaultValue = "false/255/255/255", dependsOn = @Dependency(key = "animalHitboxes"), order = @Order(value = 32)
      )
      public ColorSetting animalHitboxColor;
      @Order(value = 40)
      public ModDescriptor projectileHitboxesTitle = new ModDescriptor("wish.titles.projectilehitboxes");
      @SettingInfo(key = "projectileHitboxes", translationKey = "Projectile Hitboxes", defaultValue = "true", order = @Order(value = 41))
      public boolean projectileHitboxes;
      @SettingInfo(
         key = "projectileHitboxColor",
         translationKey = "wish.commonterm.color",
         defaultValue = "false/255/255/255",
         dependsOn = @Dependency(key = "projectileHitboxes"),
         order = @Order(value = 42)
      )
      public ColorSetting projectileHitboxColor;
      @Order(value = 50)
      public ModDescriptor itemDropHitboxesTitle = new ModDescriptor("wish.titles.itemdrophitboxes");
      @SettingInfo(key = "itemDropHitboxes", translationKey = "Item Drop Hitboxes", defaultValue = "true", order = @Order(value = 51))
      public boolean itemDropHitboxes;
      @SettingInfo(
         key = "itemDropHitboxColor",
         translationKey = "wish.commonterm.color",
         defaultValue = "false/255/255/255",
         dependsOn = @Dependency(key = "itemDropHitboxes"),
         order = @Order(value = 52)
      )
      public ColorSetting itemDropHitboxColor;
      @Order(value = 60)
      public ModDescriptor otherHitboxesTitle = new ModDescriptor("wish.titles.otherhitboxes");
      @SettingInfo(key = "otherHitboxes", translationKey = "Other Hitboxes", defaultValue = "true", order = @Order(value = 61))
      public boolean otherHitboxes;
      @SettingInfo(key = "mainColor", translationKey = "wish.commonterm.color", dependsOn = @Dependency(key = "otherHitboxes"), defaultValue = "", order = @Order(value = 62))
      public ColorSetting otherHitboxColor;

      /**
       * Returns null when the category's switch is off or the category is none of the six listed,
       * and the caller then draws nothing. For example, MONSTER with monsterHitboxes false gives
       * null even when monsterHitboxColor is set.
       */
      @Nullable
      ColorSetting getColorForCategory(EntityCategory category) {
         return switch (category) {
            case PLAYER -> this.playerHitboxes ? this.playerHitboxColor : null;
            case MONSTER -> this.monsterHitboxes ? this.monsterHitboxColor : null;
            case ANIMAL -> this.animalHitboxes ? this.animalHitboxColor : null;
            case PROJECTILE -> this.projectileHitboxes ? this.projectileHitboxColor : null;
            case ITEM_DROP -> this.itemDropHitboxes ? this.itemDropHitboxColor : null;
            case OTHER -> this.otherHitboxes ? this.otherHitboxColor : null;
            default -> null;
         };
      }
   }
}
