/*
 * Tries to draw a render phase's queued scene as one depth-sorted batch of rects. onGuiEnd
 * attempts this for GUI_END on every call. A GUI_START attempt happens only after markPending, and
 * onGuiStart clears the flag before trying, so one mark gives one attempt whether or not it draws.
 * isDeferredFor tells callers that a GUI_START attempt is still waiting. A phase is drawn and
 * cleared only when every entry converts; otherwise its scenes are left queued.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SceneRectBatcher implements Marker4 {

  /**
   * Orders quads by their transformed depth value, smallest first.
   */
  private static final Comparator<GuiQuad> DEPTH_COMPARATOR = Comparator.comparingDouble(OffsetTransform::computeTransformed);

  private final PhaseSceneQueue sceneStorage;

  private final MinecraftGuiRenderManager renderManager;

  /**
   * A reused scratch buffer, emptied before and after each attempt so no rects carry over.
   */
  private final List<GuiQuad> rects = new ArrayList<>();

  private boolean pending;

  @Inject
  SceneRectBatcher(PhaseSceneQueue sceneStorage, MinecraftGuiRenderManager renderManager) {
    this.sceneStorage = sceneStorage;
    this.renderManager = renderManager;
  }

  public void onGuiEnd() {
    this.submitScene(RenderPhase.GUI_END, false);
  }

  public void markPending() {
    this.pending = true;
  }

  public boolean isDeferredFor(RenderPhase phase) {
    return phase == RenderPhase.GUI_START && this.pending;
  }

  public void onGuiStart(RenderPhase phase) {
    if (phase != RenderPhase.GUI_START || !this.pending) {
      return;
    }

    this.pending = false;
    this.submitScene(RenderPhase.GUI_START, true);
  }


  private void submitScene(RenderPhase phase, boolean below) {
    // Nothing is batched while a screen is open, without a render context, or when the phase
    // already holds geometry.
    if (MinecraftHelper.getCurrentScreen() != null || !this.renderManager.isContextAvailable()) {
      return;
    }

    if (!this.sceneStorage.getGeometry(phase).isEmpty()) {
      return;
    }

    List<ISceneData> scene = this.sceneStorage.getScenes(phase);

    if (scene.isEmpty()) {
      return;
    }

    List<GuiQuad> rects = this.rects;
    rects.clear();
    try {
      // Give up unless every scene entry can be collected as a batched rect
      for (int i = 0, n = scene.size(); i < n; ++i) {
        ISceneData data = scene.get(i);
        // A non-background entry or a failed collectRect abandons the whole phase. Rects already
        // gathered are discarded by the finally, and the phase is not cleared, so its scenes stay
        // queued.
        if (!(data instanceof BackgroundRenderCommand) || !this.renderManager.collectRect((BackgroundRenderCommand) data, rects)) {
          return;
        }
      }

      rects.sort(DEPTH_COMPARATOR);

      // The GUI_START path draws through drawRectsInStratum and the GUI_END path through
      // drawRects.
      if (below) {
        this.renderManager.drawRectsInStratum(rects);
      } else {
        this.renderManager.drawRects(rects);
      }
      this.sceneStorage.clearPhase(phase);

    } finally {
      rects.clear();
    }
  }

}
