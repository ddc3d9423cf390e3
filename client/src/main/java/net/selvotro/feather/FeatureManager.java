package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Owns the registered {@link RenderFeature} instances and runs their lifecycle
 * phases in registration order.
 *
 * <p>Per-phase dispatch arrays are cached and rebuilt whenever the registrations change.
 */
@ProfileClass
public class FeatureManager implements AutoCloseable {

	private final Map<String, RenderFeature> featuresById = new LinkedHashMap<>();
	private final Map<Class<?>, RenderFeature> featuresByClass = new HashMap<>();
	private RenderFeature[] allFeatures = new RenderFeature[0];

	/**
	 * Closes every registered feature and clears all registrations.
	 *
	 * @throws RuntimeException if any feature fails to close, wrapping the first failure
	 */
	@Override
	public synchronized void close() {
		// Closing goes on after a failure, so every feature still gets close() called. Only the
		// first failure is rethrown and later ones are dropped.
		Throwable firstException = null;

		for (final RenderFeature feature : this.featuresById.values()) {
			try {
				feature.close();
			} catch (final Throwable t) {
				if (firstException == null) {
					firstException = t;
				}
			}
		}

		// Registrations are cleared even when some close() threw.
		this.featuresById.clear();
		this.featuresByClass.clear();
		this.allFeatures = new RenderFeature[0];
		this.contextFeatures = this.allFeatures;
		this.passFeatures = this.allFeatures;
		// Bumping modCount makes any dispatch loop still running treat its remaining features as
		// stale.
		this.modCount++;
		Arrays.fill(this.phaseCache, (byte) -1);

		if (firstException != null) {
			throw new RuntimeException("Failed to close one or more features", firstException);
		}
	}

	// When set, the phase dispatch arrays only hold features that override the matching default method.
	private static final boolean overridesEnabled = VulkanModDetector.isVulkanModLoaded();

	/**
	 * This is null when RenderFeature has no single matching default method. In that case
	 * filterOverriding keeps every feature for that facet.
	 */
	private static final @Nullable Method contextDefaultMethod = findDefaultMethod(ComponentHolder2.class);
	private static final @Nullable Method passDefaultMethod = findDefaultMethod(ScreenListener.class);

	private RenderFeature[] contextFeatures = new RenderFeature[0];
	private RenderFeature[] passFeatures = new RenderFeature[0];

	// Bumped on every registration change, so dispatch loops can tell when features were
	// removed or replaced while they were iterating.
	private int modCount;

	/**
	 * The fast path skips the name lookup only when override filtering is on and nothing changed.
	 * Otherwise a feature counts as stale once its name maps to a different instance or to
	 * nothing.
	 */
	private synchronized boolean isStale(final RenderFeature feature, final int mods) {
		if (overridesEnabled && this.modCount == mods) {
			return false;
		}
		return this.featuresById.get(feature.getName()) != feature;
	}

	/// `-1` until computed, then `1` if any context feature handles the phase, otherwise `0`
	private final byte[] phaseCache = FeatureManager.createPhaseCache();

	private static byte[] createPhaseCache() {
		final byte[] work = new byte[RenderPhase.values().length];
		Arrays.fill(work, (byte) -1);
		return work;
	}

	/**
	 * Returns whether any context feature handles {@code phase}.
	 */
	public synchronized boolean supportsPhase(final RenderPhase phase) {
		// The cache slot is keyed by ordinal. refreshCaches and close reset it, so a change in
		// features forces a new scan.
		final byte known = this.phaseCache[phase.ordinal()];
		if (known >= 0) {
			return known == 1;
		}

		boolean work = false;
		for (final RenderFeature feature : this.contextFeatures) {
			if (feature.shouldRun(phase)) {
				work = true;
				break;
			}
		}

		// Only contextFeatures are consulted, so pass features play no part in this answer.
		this.phaseCache[phase.ordinal()] = (byte) (work ? 1 : 0);
		return work;
	}

	private synchronized void refreshCaches() {
		Arrays.fill(this.phaseCache, (byte) -1);
		// The LinkedHashMap keeps dispatch in registration order.
		this.allFeatures = this.featuresById.values().toArray(new RenderFeature[0]);

		if (!overridesEnabled) {
			this.contextFeatures = this.allFeatures;
			this.passFeatures = this.allFeatures;
			return;
		}

		this.contextFeatures = filterOverriding(this.allFeatures, contextDefaultMethod);
		this.passFeatures = filterOverriding(this.allFeatures, passDefaultMethod);
	}

	private static RenderFeature[] filterOverriding(final RenderFeature[] all, final @Nullable Method defaultMethod) {
		// If no unique default method was found, overrides can't be detected, so nothing is
		// filtered out.
		if (defaultMethod == null) {
			return all;
		}

		final List<RenderFeature> overriding = new ArrayList<>(all.length);
		for (final RenderFeature feature : all) {
			if (overridesDefault(feature, defaultMethod)) {
				overriding.add(feature);
			}
		}

		return overriding.toArray(new RenderFeature[0]);
	}

	private static @Nullable Method findDefaultMethod(final Class<?> second) {
		Method found = null;

		for (final Method method : RenderFeature.class.getDeclaredMethods()) {
			final Class<?>[] parameters = method.getParameterTypes();
			// Only default methods shaped (RenderPhase, second) returning void are candidates.
			if (!method.isDefault() || parameters.length != 2) {
				continue;
			}
			if (parameters[0] != RenderPhase.class || parameters[1] != second || method.getReturnType() != void.class) {
				continue;
			}

			// Two candidates would be ambiguous, so null turns filtering off instead of guessing
			// one.
			if (found != null) {
				return null;
			}

			found = method;
		}

		return found;
	}

	private static boolean overridesDefault(final RenderFeature feature, final Method defaultMethod) {
		try {
			// getMethod also sees inherited public methods. If the method is still declared on
			// RenderFeature, the feature did not override it. A lookup failure counts as an
			// override so that the feature is kept.
			final Method method = feature.getClass().getMethod(defaultMethod.getName(), defaultMethod.getParameterTypes());
			return method.getDeclaringClass() != RenderFeature.class;
		} catch (final NoSuchMethodException | SecurityException e) {
			return true;
		}
	}

	/**
	 * Registers a new feature and immediately invokes {@link RenderFeature#initialize()}.
	 *
	 * @param feature the feature to register
	 * @throws IllegalStateException if a feature with the same name is already registered
	 */
	public synchronized void register(final RenderFeature feature) {
		final String id = feature.getName();
		// Names must be unique. featuresByClass is keyed by runtime class, so a second feature of
		// the same class under another name replaces the class entry.
		if (this.featuresById.containsKey(id)) {
			throw new IllegalStateException("Feature already registered: " + id);
		}

		this.featuresById.put(id, feature);
		this.featuresByClass.put(feature.getClass(), feature);
		this.modCount++;
		this.refreshCaches();
		// initialize runs after the caches include the feature and still under the lock. If it
		// throws, the feature stays registered.
		feature.initialize();
	}

	/**
	 * Removes the feature with the same name without closing it.
	 *
	 * @param feature the feature to unregister
	 * @return {@code true} if the feature was registered and removed
	 */
	public synchronized boolean unregister(final RenderFeature feature) {
		final String id = feature.getName();
		// Removal is by name, so it removes whatever instance holds that name. The removed feature
		// is not closed.
		final RenderFeature removed = this.featuresById.remove(id);
		if (removed != null) {
			this.featuresByClass.remove(removed.getClass(), removed);
			this.modCount++;
			this.refreshCaches();
			return true;
		}
		return false;
	}

	/**
	 * Returns the registered feature of the given class, or {@code null}.
	 *
	 * @param featureClass the exact runtime class of the feature
	 */
	public synchronized <T extends RenderFeature> T getFeature(final Class<T> featureClass) {
		// Only an exact runtime class matches, so asking by a supertype returns null.
		return (T) this.featuresByClass.get(featureClass);
	}

	/**
	 * Binds a queue and resource loader on every feature.
	 *
	 * @param pipelineQueue the {@link RenderQueue2} to bind
	 * @param resourcePool  the {@link ResourceLoader} to bind
	 */
	@ProfileMethod
	public synchronized void process(final RenderQueue2 pipelineQueue, final ResourceLoader resourcePool) {
		// A callback that registers or unregisters bumps modCount. Later features in this old
		// array are then checked by name, so removed or replaced ones are skipped.
		final int mods = this.modCount;
		for (final RenderFeature feature : this.allFeatures) {
			if (isStale(feature, mods)) {
				continue;
			}
			feature.bind(pipelineQueue, resourcePool);
		}
	}

	/**
	 * Fires {@link RenderFeature#onBeforeFrame()} on every feature.
	 */
	@ProfileMethod
	public synchronized void flush() {
		final int mods = this.modCount;
		for (final RenderFeature feature : this.allFeatures) {
			if (isStale(feature, mods)) {
				continue;
			}
			feature.onBeforeFrame();
		}
	}

	/**
	 * Runs the context facets for {@code phase} with the given context.
	 */
	@ProfileMethod
	public synchronized void runPhase(final RenderPhase phase, final ComponentHolder2 context) {
		final int mods = this.modCount;
		for (final RenderFeature feature : this.contextFeatures) {
			if (isStale(feature, mods)) {
				continue;
			}
			feature.onPhaseContext(phase, context);
		}
	}

	/**
	 * Runs the pass facets for {@code phase}, invoking the given listener.
	 */
	public synchronized void runPass(final RenderPhase phase, final ScreenListener pass) {
		final int mods = this.modCount;
		for (final RenderFeature feature : this.passFeatures) {
			if (isStale(feature, mods)) {
				continue;
			}
			feature.onPhasePass(phase, pass);
		}
	}

	/**
	 * Runs a pass and returns the textures it issued, or {@code null} if it issued
	 * any non-texture work.
	 */
	public synchronized TextureHandle @Nullable [] collectTextures(final RenderPhase phase) {
		// Most passes issue few textures, so the initial capacity is small.
		final List<TextureHandle> textures = new ArrayList<>(2);
		final boolean[] other = new boolean[1];

		this.runPass(phase, new ScreenListener() {
			@Override
			public void onScreenChanged(final TextureHandle texture) {
				textures.add(texture);
			}

			@Override
			public void onScreenEvent(final CommandCollectListener producer) {
				other[0] = true;
			}
		});

		// Any non-texture work gives null. A pass that issues nothing gives an empty array.
		return other[0] ? null : textures.toArray(new TextureHandle[0]);
	}

	/**
	 * Whether the pass for {@code phase} issues exactly the {@code expected} textures, in order.
	 */
	public synchronized boolean verifyTextures(final RenderPhase phase, final TextureHandle[] expected) {
		// One matcher is reused across calls. It relies on this method's lock to keep calls apart.
		final TextureMatcher matcher = this.matcher;
		matcher.expected = expected;
		matcher.index = 0;
		matcher.matches = true;

		this.runPass(phase, matcher);

		// Both checks are needed. With expected [a, b], a pass issuing only a leaves index at 1. A
		// pass issuing a, b, c hits the out-of-range check on c.
		final boolean result = matcher.matches && matcher.index == expected.length;
		// This drops the reference to the caller's array.
		matcher.expected = null;
		return result;
	}

	private final TextureMatcher matcher = new TextureMatcher();

	static final class TextureMatcher implements ScreenListener {

		TextureHandle @Nullable [] expected;

		int index;

		boolean matches;

		@Override
		public void onScreenChanged(final TextureHandle texture) {
			// A texture past the end of expected, or a different instance at that index, fails the
			// match. Comparison is by identity.
			if (this.expected == null || this.index >= this.expected.length || this.expected[this.index] != texture) {
				this.matches = false;
			}
			this.index++;
		}

		@Override
		public void onScreenEvent(final CommandCollectListener producer) {
			this.matches = false;
		}
	}

	/**
	 * Fires {@link RenderFeature#onAfterFrame()} on every feature.
	 */
	@ProfileMethod
	public synchronized void finish() {
		final int mods = this.modCount;
		for (final RenderFeature feature : this.allFeatures) {
			if (isStale(feature, mods)) {
				continue;
			}
			feature.onAfterFrame();
		}
	}
}
