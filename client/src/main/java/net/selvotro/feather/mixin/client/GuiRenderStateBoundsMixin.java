/*
 * Keeps, for each class_11246.class_11276 instance, a bitmask of the grid cells touched and a
 * count of the states added, so the instance can answer dawn$mayIntersect. Each of the four add
 * methods is followed at TAIL by addArea, which ORs GridCells.cellMaskOf of the state's comp_4274
 * into cellMask and increments stateCount. dawn$mayIntersect passes both values, the query mask
 * and the four shadowed lists to GridCells.isStale.
 */
package net.selvotro.feather.mixin.client;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.List;

import net.selvotro.feather.BoundsIntersectable;
import net.selvotro.feather.GridCells;
import net.minecraft.class_11244;
import net.minecraft.class_11245;
import net.minecraft.class_11246;
import net.minecraft.class_11247;
import net.minecraft.class_11256;
import net.minecraft.class_11384;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ProfileDisable
@Mixin(class_11246.class_11276.class)
public abstract class GuiRenderStateBoundsMixin implements BoundsIntersectable {

  @Shadow @Nullable public List<class_11244> field_60050; // blits
  @Shadow @Nullable public List<class_11245> field_60051; // items
  @Shadow @Nullable public List<class_11247> field_60052; // texts
  @Shadow @Nullable public List<class_11256> field_60053; // pictureInPictureStates

  /**
   * Bits are only ever set here and never cleared.
   */
  @Unique private long cellMask;
  /**
   * Counts every addArea call, including states whose cells were already in the mask.
   */
  @Unique private int stateCount;

  @Override
  public boolean dawn$mayIntersect(long mask) {
    return GridCells.isStale(
        cellMask, stateCount, mask, this.field_60050, this.field_60051, this.field_60052, this.field_60053);
  }

  /**
   * Because the hook is at TAIL, a state is recorded only when the add method returns normally.
   */
  @Inject(
      method = "method_71079",
      at = @At("TAIL"))
  private void onBlitState(class_11244 blitState, CallbackInfo ci) {
    addArea(blitState);
  }

  @Inject(
      method = "method_71080",
      at = @At("TAIL"))
  private void onItemState(class_11245 itemState, CallbackInfo ci) {
    addArea(itemState);
  }

  @Inject(
      method = "method_71081",
      at = @At("TAIL"))
  private void onTextState(class_11247 textState, CallbackInfo ci) {
    addArea(textState);
  }

  @Inject(
      method = "method_71082",
      at = @At("TAIL"))
  private void onPictureState(class_11256 picturesInPictureState, CallbackInfo ci) {
    addArea(picturesInPictureState);
  }

  @Unique
  private void addArea(class_11384 area) {
    // For example, a state covering cells 0b0011 followed by one covering 0b0100 leaves cellMask
    // at 0b0111.
    cellMask |= GridCells.cellMaskOf(area.comp_4274());
    stateCount++;
  }
}
