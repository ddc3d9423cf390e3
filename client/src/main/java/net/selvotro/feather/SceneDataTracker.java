package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks creation stack traces for {@link ISceneData} allocations to help diagnose
 * what code created SceneData objects during rendering. When dev mode and renderer
 * debugging are enabled, {@link #recordCreation(ISceneData)} stores the call stack
 * that created each recorded {@link ISceneData}.
 *
 * @see ISceneData
 */
public final class SceneDataTracker {

	/**
	 * Whether scene data tracking is active. Requires both dev mode and renderer
	 * debug mode to be enabled.
	 */
	private static final boolean ENABLED = WishFlags.isDevMode() && WishFlags.isRendererDebug();

	/**
	 * Maps each created SceneData instance to the stack trace of its creation site.
	 */
	private static final Map<ISceneData, StackTraceElement[]> creationStacks = ENABLED
			? new IdentityHashMap<>() : null;

	static {
		// Clears the tracked stacks on every frame event.
		if (ENABLED) {
			// Registered only when enabled. Otherwise creationStacks is null, which is why every
			// method checks ENABLED before touching it.
			FrameRenderCallback.preEvent.subscribeWithPriority(Integer.MAX_VALUE, (FrameRenderCallback) SceneDataTracker::clear);
		}
	}

	private SceneDataTracker() {
	}

	/**
	 * Record a SceneData creation with the current call stack.
	 * No-op when tracking is disabled.
	 *
	 * @param sceneData the SceneData to track
	 */
	public static void recordCreation(ISceneData sceneData) {
		// Returns before capturing a stack, so recording costs nothing when disabled.
		if (!ENABLED) {
			return;
		}
		// The captured trace starts at this method, so the creation site is a frame or more below
		// the top.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// IdentityHashMap is not synchronized, so every access locks on it. It keys by reference,
		// so distinct scene data that compare equal are still tracked separately.
		synchronized (creationStacks) {
			creationStacks.put(sceneData, stack);
		}
	}

	/**
	 * Get the creation stack for a specific SceneData.
	 *
	 * @param sceneData the SceneData to look up
	 * @return the creation stack trace, or null if tracking is disabled
	 *         or the SceneData hasn't been tracked
	 */
	public static @Nullable StackTraceElement[] getCreationStack(ISceneData sceneData) {
		if (!ENABLED) {
			return null;
		}
		synchronized (creationStacks) {
			return creationStacks.get(sceneData);
		}
	}

	/**
	 * Get the number of SceneData currently being tracked.
	 *
	 * @return the tracked count, or 0 if tracking is disabled
	 */
	public static int getTrackedCount() {
		if (!ENABLED) {
			return 0;
		}
		synchronized (creationStacks) {
			return creationStacks.size();
		}
	}

	/**
	 * Get all creation stacks.
	 *
	 * @return an unmodifiable snapshot of all creation stacks,
	 *         or an empty map if tracking is disabled
	 */
	public static Map<ISceneData, StackTraceElement[]> getAllCreationStacks() {
		if (!ENABLED) {
			return Collections.emptyMap();
		}
		synchronized (creationStacks) {
			// A copy taken under the lock, which later records and clears do not affect.
			return Collections.unmodifiableMap(new IdentityHashMap<>(creationStacks));
		}
	}

	/**
	 * Clear all tracked stacks. Called automatically on every frame
	 * via {@link FrameRenderCallback}.
	 */
	public static void clear() {
		if (!ENABLED) {
			return;
		}
		synchronized (creationStacks) {
			creationStacks.clear();
		}
	}

	/**
	 * Check if scene data tracking is active.
	 */
	public static boolean isEnabled() {
		return ENABLED;
	}
}
