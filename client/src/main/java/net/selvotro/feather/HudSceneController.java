/*
 * Owns one HUD RenderScene, created on first use and registered under "HUD", and tracks which
 * SceneNode subtrees belong to it. attach and detach update the tracked set at once but hand the
 * real scene change to the scene's structure scheduler, so isAttached stays false until the
 * scheduled attach has run and parented the subtree. The constructor's listener detaches an
 * element's tooltip subtree when an update finds the element disabled. The geometry, layout and
 * reset methods all go through getOrCreateScene, so any of them can create the scene.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the HUD {@link RenderScene}, created lazily and registered as "HUD". Each attached
 * element is added to the scene as a subtree.
 */
@Singleton
public class HudSceneController {

    private final LayerRegistry sceneRegistry;
    private final Set<SceneNode> trackedSubtrees = Collections.newSetFromMap(new ConcurrentHashMap<>());
    @Nullable private volatile RenderScene hudScene;

    @Inject
    HudSceneController(LayerRegistry sceneRegistry) {
        this.sceneRegistry = sceneRegistry;
        UpdateListener.EVENT.register(element -> {
            SceneNode subtree = element.getTooltip();
            if (subtree != null && !element.getConfig().isEnabled()) {
                detach(subtree);
            }
        });
    }

    /** True once {@code subtree} is tracked and parented under this controller's scene. */
    public boolean isAttached(SceneNode subtree) {
        RenderScene scene = this.hudScene;
        return scene != null && this.trackedSubtrees.contains(subtree) && subtree.getParent().orElse(null) == scene.getRoot();
    }

    public void attach(SceneNode subtree) {
        // The set's add doubles as a duplicate guard: attaching an already tracked subtree
        // schedules nothing.
        if (!this.trackedSubtrees.add(subtree)) return;
        RenderScene scene = getOrCreateScene();
        scheduleChange(scene, () -> scene.attachNode(subtree));
    }

    public void detach(SceneNode subtree) {
        RenderScene scene = this.hudScene;
        // detach never creates the scene; with no scene yet there is nothing scheduled to undo.
        if (scene == null) return;
        if (!this.trackedSubtrees.remove(subtree)) return;
        scheduleChange(scene, () -> scene.detachNode(subtree));
    }

    public void detachAll() {
        // Iterates a copy because each detach removes from the tracked set.
        for (SceneNode subtree : new ArrayList<>(this.trackedSubtrees)) detach(subtree);
    }

    public void clearScene() {
        getOrCreateScene().layoutOnly();
    }

    @Nullable
    public List<IGeometryData> collectGeometry(GuiContext drawContext, SceneNode subtree, boolean poseChanged) {
        return getOrCreateScene().renderSegment(drawContext, subtree, poseChanged);
    }

    public void collectInto(List<IGeometryData> geometry, ISceneCollector target) {
        getOrCreateScene().drawGeometry(geometry, target);
    }

    public void flush() {
        getOrCreateScene().reset();
    }

    private RenderScene getOrCreateScene() {
        RenderScene scene = this.hudScene;
        if (scene == null) {
            // Double-checked locking on the volatile field makes concurrent first calls create and
            // register exactly one scene.
            synchronized (this) {
                scene = this.hudScene;
                if (scene == null) {
                    scene = new RenderScene();
                    this.hudScene = scene;
                    this.sceneRegistry.register("HUD", scene);
                }
            }
        }
        return scene;
    }

    private void scheduleChange(RenderScene scene, Runnable change) {
        scene.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
    }
}
