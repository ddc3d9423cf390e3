/*
 * Draws an overlay on the block the player is looking at by listening to
 * HighlightBlockListener.EVENT. initialize builds a BlockOverlayRenderer from the injected client,
 * layout manager and scene queue, then registers render. render checks the enabled flag,
 * shouldRender, the config flags and the hit result before passing the block's state, position and
 * faces to that renderer. onReload forwards the current config to the same renderer, and
 * shouldRender can suppress drawing depending on the entity from method_1560, HUD visibility and
 * the game mode.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.BLOCK_OVERLAY,
    secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.blockoverlay",
        iconUrl = "https://cdn.example/assets/game/mods/blockoverlay.svg",
        description = "wish.moduledescription.blockoverlay",
        keywords = {}
    )
)
public class BlockOverlayModule extends ModBase<BlockOutlineConfig> {

  private final class_310 client;

  private final LayoutManager layoutManager;

  private final PhaseSceneQueue sceneStorage;

  // Stays null until initialize runs; onReload checks for that, while render relies on being
  // registered only after the renderer is built.
  private BlockOverlayRenderer overlayRenderer = null;

  @Override
  public void onReload() {
    if (this.overlayRenderer != null) {
      this.overlayRenderer.setConfig(this.config);
    }
  }

  @Inject
  BlockOverlayModule(final class_310 minecraft, final LayoutManager layoutManager,
      final PhaseSceneQueue sceneStorage) {
    this.client = minecraft;
    this.layoutManager = layoutManager;
    this.sceneStorage = sceneStorage;
  }

  @Override
  public void initialize() {
    // The renderer must exist before the listener is registered, because render calls it without a
    // null check.
    this.overlayRenderer = new BlockOverlayRenderer(this.layoutManager, this.sceneStorage,
        this.client);

    HighlightBlockListener.EVENT.register((HighlightBlockListener) this::render);
  }

  // Returns PASS only when the module is disabled; every other path returns FAIL, including the
  // one that draws, so the result does not tell the event whether anything was drawn.
  private TestResult render(final IWorldMatrixStack matrixStack, final @NotNull BufferSource buffers) {
    if (!isEnabled3()) {
      return TestResult.PASS;
    }

    if (!shouldRender()) {
      return TestResult.FAIL;
    }

    // With neither fill nor outline enabled there is nothing to draw.
    if (!this.config.fill && !this.config.showOutline) {
      return TestResult.FAIL;
    }

    final class_239 rayTraceResult = this.client.field_1765;
    // Only hits of type field_1332 continue; the cast to class_3965 below depends on this check.
    if (rayTraceResult.method_17783() != class_239.class_240.field_1332) {
      return TestResult.FAIL;
    }

    final class_3965 blockHitResult = (class_3965) rayTraceResult;
    final class_2338 blockPos = blockHitResult.method_17777();
    // direction stays null unless showSide is set, while closestFace is always passed, so the
    // renderer gets the hit face separately from the side-highlight choice.
    class_2350 direction = null;
    class_2350 closestFace = blockHitResult.method_17780();
    if (this.config.showSide) {
      direction = closestFace;
    }

    final class_1937 world = this.client.field_1687;
    final class_2680 blockState = world.method_8320(blockPos);
    final class_2248 block = blockState.method_26204();

    // A null block or any of these three fixed blocks from class_2246 ends the handler without
    // drawing.
    if (block == null || block == class_2246.field_10124 || block == class_2246.field_10382
        || block == class_2246.field_10164) {
      return TestResult.FAIL;
    }

    this.overlayRenderer.render(matrixStack, world, blockState, blockPos, direction, closestFace);

    return TestResult.FAIL;
  }

  private boolean shouldRender() {
    // With disableWhenRestricted off, nothing here restricts rendering.
    if (!this.config.disableWhenRestricted) {
      return true;
    }

    final class_1297 entity = this.client.method_1560();
    // Requires the entity to be a class_1657 and the HUD to be shown; any other entity or a hidden
    // HUD yields false.
    boolean canRender = entity instanceof class_1657 && !GameOptionsWrapper.getInstance().isHudHidden();

    // When field_7476 of method_31549 is set, the block checks below are skipped and canRender is
    // returned unchanged.
    if (canRender && !((class_1657) entity).method_31549().field_7476) {
      final class_239 hitResult = this.client.field_1765;
      // A missing or non-block hit does not restrict rendering at this point.
      if (hitResult == null || hitResult.method_17783() != class_239.class_240.field_1332) {
        return canRender;
      }

      final class_2338 blockPosition = ((class_3965) hitResult).method_17777();
      final class_1937 level = this.client.field_1687;

      // Without a world no block state can be read, so rendering is refused.
      if (level == null) {
        return false;
      }

      final class_2680 blockState = level.method_8320(blockPosition);

      // In spectator mode only blocks that offer a menu count as targets.
      if (this.client.field_1761 != null
          && this.client.field_1761.method_2920() == class_1934.field_9219) {
        return blockState.method_26196(level, blockPosition) != null;
      }
    }

    return canRender;
  }

  // Collects boxes and voxel shapes in two lists; the getters return the list fields themselves,
  // so callers fill and clear them in place.
  public static class OutlineShapes {

    private final List<class_238> boxes = new ArrayList<>();
    private final List<class_265> voxelShapes = new ArrayList<>();

    public List<class_238> getBoxes() {
      return boxes;
    }

    public List<class_265> getVoxelShapes() {
      return voxelShapes;
    }
  }
}
