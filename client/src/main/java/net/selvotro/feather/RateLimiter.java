/*
 * Fixed-window limiter keyed by source string. Each key has a lazily created bucket in a
 * size-bounded Guava cache, and tryAcquire either opens a new window or counts against the current
 * one.
 */
package net.selvotro.feather;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Rate limiter using a fixed window approach.
 * Each source has its own time window and request counter.
 */
public class RateLimiter {
	private final LoadingCache<String, Bucket> cache;
	private final long intervalMillis;
	private final int maxRequests;

	/**
	 * Holds the start time of the current window and the number of calls made in it.
	 */
	static class Bucket {
		final AtomicLong windowStart = new AtomicLong(0);
		final AtomicLong requestCount = new AtomicLong(0);
	}

	public RateLimiter(long interval, TimeUnit unit, int maxRequests) {
		this(interval, unit, maxRequests, 1000);
	}

	public RateLimiter(long interval, TimeUnit unit, int maxRequests, int maxSize) {
		this.intervalMillis = unit.toMillis(interval);
		this.maxRequests = maxRequests;
		// Buckets idle for two intervals are evicted. A fresh bucket then starts a new window on
		// its next call, the same as an expired one would.
		this.cache = CacheBuilder.newBuilder()
			.maximumSize(maxSize)
			.expireAfterAccess(intervalMillis * 2, TimeUnit.MILLISECONDS)
			.build(new CacheLoader<String, Bucket>() {
				@Override
				public Bucket load(String key) {
					return new Bucket();
				}
			});
	}

	public boolean tryAcquire(String source) {
		final long now = System.currentTimeMillis();

		try {
			Bucket bucket = cache.get(source);
			long windowStart = bucket.windowStart.get();

			// A new bucket has start 0, so its first call always opens a window. With a 1000ms
			// interval and a limit of 3, calls 1 to 3 pass, call 4 fails, and the first call more
			// than 1000ms after the window start resets the count to 1.
			if (now - windowStart > intervalMillis) {
				bucket.windowStart.set(now);
				bucket.requestCount.set(1);
				return true;
			}

			// Rejected calls still raise the count.
			long count = bucket.requestCount.incrementAndGet();
			return count <= maxRequests;
		} catch (Exception e) {
			// Any failure to get a bucket denies the call.
			return false;
		}
	}

	public void invalidate(String source) {
		cache.invalidate(source);
	}

	public void invalidateAll() {
		cache.invalidateAll();
	}

	public long size() {
		return cache.size();
	}
}
