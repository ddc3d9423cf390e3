package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the bookkeeping needed to turn declared resource uses into concrete acquire/release lists.
 *
 * <p>Passes record the first and last pass that use a handle, and that information is collected
 * into per-pass acquire and release buckets.</p>
 */
public class ResourceLifecycleManager {
	private static final FeatherAssert assertions = Assertions.forName("ResourceLifecycleManager");
	private static final boolean verboseLogging = false;

	private static final Logger logger = LoggerFactory2.createAllLevelLogger("ResourceLifecycleManager");

	/**
	 * Per-pass first-use collector.
	 */
	private final PassResourceList acquireTracker;
	/**
	 * Per-pass last-use collector: each handle sits in the bucket of the pass that uses it last.
	 */
	private final PassResourceList releaseTracker;
	private final int passCount;
	private final boolean debugTracking;

	/**
	 * Optional event timeline retained only when debug tracking is enabled.
	 */
	private final Map<TextureHandle, List<ResourceEvent>> eventsByHandle;
	/**
	 * Each resource's recorded first-use and last-use span.
	 *
	 * @see ResourceUsage
	 */
	private final Map<TextureHandle, ResourceUsage> usageByHandle;

	/**
	 * Creates a lifecycle manager for a graph with a fixed pass count.
	 *
	 * @param passCount       total number of passes in the current logical graph
	 * @param enableDebugTracking whether to retain event and diagnostic metadata in addition to the acquire/release buckets
	 */
	public ResourceLifecycleManager(int passCount, boolean enableDebugTracking) {
		this.passCount = passCount;
		// The argument can only turn tracking off; it stays off whenever
		// RenderPassTracker.trackingEnabled is false.
		this.debugTracking = enableDebugTracking && RenderPassTracker.trackingEnabled;

		this.acquireTracker = new PassResourceList(passCount, "Acquire");
		this.releaseTracker = new PassResourceList(passCount, "Release");

		if (this.debugTracking) {
			this.eventsByHandle = new Object2ObjectArrayMap<>();
			this.usageByHandle = new Object2ObjectArrayMap<>();
		} else {
			// With tracking off both maps are null, so every reader checks debugTracking or null
			// before touching them.
			this.eventsByHandle = null;
			this.usageByHandle = null;
		}
	}


	/**
	 * Creates a lifecycle manager using the global tracking setting as the default debug mode.
	 *
	 * @param passCount total number of passes in the current logical graph
	 */
	public ResourceLifecycleManager(int passCount) {
		this(passCount, RenderPassTracker.trackingEnabled);
	}

	/**
	 * Records the first acquire and last release range for {@code handle}.
	 *
	 * <p>When debug tracking is enabled, this also appends two ordered {@link ResourceEvent}
	 * records and stores a {@link ResourceUsage} for the handle.</p>
	 *
	 * @param handle         resource being tracked
	 * @param firstUsePass   first pass using the resource
	 * @param lastUsePass    last pass using the resource
	 * @param firstPassName  optional name of the acquiring pass
	 * @param lastPassName   optional name of the releasing pass
	 */
	public void recordUse(
			TextureHandle handle,
			int firstUsePass,
			int lastUsePass,
			@Nullable String firstPassName,
			@Nullable String lastPassName
	) {
		// The range is validated before either tracker is changed.
		validatePassRange(firstUsePass, lastUsePass);

		// Recording the same handle twice adds it twice to both buckets. usageByHandle keeps only
		// the latest span, while the event list keeps every event.
		acquireTracker.addResource(firstUsePass, handle);
		releaseTracker.addResource(lastUsePass, handle);

		if (this.debugTracking) {
			String resourceName = handle.getName();

			addEvent(handle, firstUsePass, EventType.ACQUIRE, resourceName, firstPassName);
			addEvent(handle, lastUsePass, EventType.RELEASE, resourceName, lastPassName);

			ResourceUsage info = new ResourceUsage(firstUsePass, lastUsePass, resourceName, firstPassName, lastPassName);
			this.usageByHandle.put(handle, info);
		}
	}

	public List<TextureHandle> acquiredAt(int passIndex) {
		return acquireTracker.getResources(passIndex);
	}

	public List<TextureHandle> releasedAt(int passIndex) {
		return releaseTracker.getResources(passIndex);
	}

	public boolean hasAcquireAt(int passIndex) {
		return acquireTracker.hasResources(passIndex);
	}

	public boolean hasReleaseAt(int passIndex) {
		return releaseTracker.hasResources(passIndex);
	}

	/**
	 * Retrieves diagnostic usage information for a specific resource.
	 *
	 * <p>This method is only functional when debug tracking is enabled; otherwise it always
	 * returns {@code null}.
	 *
	 * @param handle the resource to look up
	 * @return the usage information, or {@code null} if not found or debug tracking is disabled
	 * @see ResourceUsage
	 */
	@Nullable
	public ResourceUsage getUsageInfo(TextureHandle handle) {
		// Returns null when tracking is off, even for handles passed to recordUse.
		if (!this.debugTracking || this.usageByHandle == null) {
			return null;
		}
		return this.usageByHandle.get(handle);
	}

	public void logDebugInfo() {
		if (!this.debugTracking) {
			return;
		}

		logger.info("=== Resource Lifecycle Debug Info ===");
		logger.info("Total passes: {}", this.passCount);
		logger.info("Acquire: {}", acquireTracker);
		logger.info("Release: {}", releaseTracker);
		logger.info("");

		if (this.eventsByHandle != null && this.usageByHandle != null) {
			logger.info("Resource Lifetimes:");
			for (Map.Entry<TextureHandle, List<ResourceEvent>> entry : this.eventsByHandle.entrySet()) {
				TextureHandle handle = entry.getKey();
				ResourceUsage usageInfo = this.usageByHandle.get(handle);
				if (usageInfo != null) {
					logger.info("  Resource: '{}'", usageInfo.resourceName);
					logger.info("    Acquired by: Pass {} '{}'",
							usageInfo.firstPassIndex,
							usageInfo.firstPassName != null ? usageInfo.firstPassName : "unnamed"
					);
					logger.info("    Released by: Pass {} '{}'",
							usageInfo.lastPassIndex,
							usageInfo.lastPassName != null ? usageInfo.lastPassName : "unnamed"
					);
					// Both ends are counted, so first pass 2 and last pass 5 give 4 passes.
					logger.info("    Lifetime: {} passes", usageInfo.lastPassIndex - usageInfo.firstPassIndex + 1);
				} else {
					logger.info("  Resource: '{}' (no usage info)", handle.getName());
				}
				logger.info("    Events: {}", entry.getValue().size());
				for (ResourceEvent event : entry.getValue()) {
					logger.info("      {}", event);
				}
				logger.info("");
			}
		}
	}

	public List<ResourceEvent> getEvents(TextureHandle handle) {
		if (!this.debugTracking || this.eventsByHandle == null) {
			// An empty list is returned rather than null when tracking is off or the handle was
			// never recorded.
			return List.of();
		}
		List<ResourceEvent> events = this.eventsByHandle.get(handle);
		return events != null ? events : List.of();
	}

	/**
	 * Checks that the total number of recorded acquires matches the total number of recorded releases.
	 *
	 * <p>This is an aggregate count check used as a cheap sanity test. A successful result does not
	 * guarantee that the individual lifetime windows are correct, and a mismatch does
	 * not identify the exact resource that lost or duplicated a release.</p>
	 */
	public void checkBalance() {
		// Each recordUse adds exactly one acquire and one release, so the totals only differ if
		// the buckets change some other way.
		int totalAcquires = 0;
		int totalReleases = 0;

		for (int pass = 0; pass < this.passCount; pass++) {
			totalAcquires += acquireTracker.getResources(pass).size();
			totalReleases += releaseTracker.getResources(pass).size();
		}

		assertions.that(
				totalAcquires == totalReleases,
				"Resource acquire/release count mismatch: {} acquires, {} releases",
				totalAcquires, totalReleases
		);
	}

	/**
	 * Validates that every resource scheduled for release has been acquired at or before its release pass.
	 *
	 * <p>For each release point, this method scans all preceding acquire points. Only runs when debug tracking is enabled.
	 */
	public void checkReleasesAcquired() {
		if (!this.debugTracking) {
			return;
		}

		for (int pass = 0; pass < this.passCount; pass++) {
			// This scans every earlier acquire bucket for each release, so its cost grows with the
			// square of the pass count.
			List<TextureHandle> releases = releasedAt(pass);

			for (TextureHandle handle : releases) {
				boolean wasAcquired = false;

				// The release pass itself is included, so a resource acquired and released in the
				// same pass passes the check.
				for (int prevPass = 0; prevPass <= pass; prevPass++) {
					if (acquiredAt(prevPass).contains(handle)) {
						wasAcquired = true;
						break;
					}
				}

				String resourceName = handle.getName();
				assertions.that(
						wasAcquired,
						"Resource '{}' released at pass {} without being acquired",
						resourceName, pass
				);
			}
		}
	}

	/**
	 * Validates that a provided pass interval is ordered and inside the graph bounds.
	 */
	private void validatePassRange(int firstUsePass, int lastUsePass) {
		assertions.that(
				firstUsePass <= lastUsePass,
				"First use pass ({}) must be <= last use pass ({})",
				firstUsePass, lastUsePass
		);

		assertions.that(
				firstUsePass >= 0 && firstUsePass < this.passCount,
				"First use pass {} out of bounds [0, {})",
				firstUsePass, this.passCount
		);

		assertions.that(
				lastUsePass >= 0 && lastUsePass < this.passCount,
				"Last use pass {} out of bounds [0, {})",
				lastUsePass, this.passCount
		);
	}

	/**
	 * Appends one debug event to the ordered timeline for {@code handle}.
	 */
	private void addEvent(TextureHandle handle, int passIndex, EventType type, String resourceName, @Nullable String passName) {
		if (this.eventsByHandle == null) {
			return;
		}

		// The list is created on a handle's first event. Events keep call order, so each ACQUIRE
		// is followed by its RELEASE.
		List<ResourceEvent> events = this.eventsByHandle.computeIfAbsent(handle, k -> new ArrayList<>());

		StackTraceElement[] stackTrace = null;

		events.add(new ResourceEvent(
				passIndex,
				type,
				resourceName,
				passName,
				stackTrace
		));
	}

	/**
	 * Summary of the first-use and last-use pass indices recorded for one resource.
	 */
	public static class ResourceUsage {
		final int firstPassIndex;
		final int lastPassIndex;
		final String resourceName;
		final String firstPassName;
		final String lastPassName;

		public ResourceUsage(
				int firstPassIndex,
				int lastPassIndex,
				String resourceName,
				@Nullable String firstPassName,
				@Nullable String lastPassName
		) {
			this.firstPassIndex = firstPassIndex;
			this.lastPassIndex = lastPassIndex;
			this.resourceName = resourceName;
			this.firstPassName = firstPassName;
			this.lastPassName = lastPassName;
		}

		public int getFirstPassIndex() {
			return this.firstPassIndex;
		}

		public int getLastPassIndex() {
			return this.lastPassIndex;
		}

		public String getResourceName() {
			return this.resourceName;
		}

		@Nullable
		public String getFirstPassName() {
			return this.firstPassName;
		}

		@Nullable
		public String getLastPassName() {
			return this.lastPassName;
		}

		@Override
		public String toString() {
			return String.format(
					"Resource '%s': Acquired by pass %d (%s), Released by pass %d (%s)",
					this.resourceName,
					this.firstPassIndex, this.firstPassName != null ? "'" + this.firstPassName + "'" : "unnamed",
					this.lastPassIndex, this.lastPassName != null ? "'" + this.lastPassName + "'" : "unnamed"
			);
		}
	}

	public static class ResourceEvent {
		private final int passIndex;
		private final EventType type;
		private final String resourceName;
		private final String passName;
		private final StackTraceElement[] stackTrace;
		private final long timestamp;

		public ResourceEvent(
				int passIndex,
				EventType type,
				String resourceName,
				@Nullable String passName,
				@Nullable StackTraceElement[] stackTrace
		) {
			this.passIndex = passIndex;
			this.type = type;
			this.resourceName = resourceName;
			this.passName = passName;
			this.stackTrace = stackTrace;
			// Wall-clock milliseconds taken when the event is built, not when the pass runs.
			this.timestamp = System.currentTimeMillis();
		}

		public int getPassIndex() {
			return this.passIndex;
		}

		public EventType getType() {
			return this.type;
		}

		public String getResourceName() {
			return this.resourceName;
		}

		@Nullable
		public String getPassName() {
			return this.passName;
		}

		@Nullable
		public StackTraceElement[] getStackTrace() {
			return this.stackTrace;
		}

		@Override
		public String toString() {
			return String.format(
					"%s resource '%s' at pass %d (%s) [%d]",
					this.type,
					this.resourceName,
					this.passIndex,
					this.passName != null ? "'" + this.passName + "'" : "unnamed",
					this.timestamp
			);
		}
	}

	public enum EventType {
		ACQUIRE,
		RELEASE,
	}
}
