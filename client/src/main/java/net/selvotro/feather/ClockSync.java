/*
 * Static helpers for clock alignment and fixed-step timing. computeOffset estimates the client's
 * clock offset and the network round trip from four timestamps. The two tick counters turn a
 * nanosecond span into whole ticks after validateTickNanos has checked the tick length.
 */
package net.selvotro.feather;

public final class ClockSync {

	public static final long DEFAULT_TICK_NANOS = 50_000_000L;
	public static final long MIN_TICK_NANOS = 10_000_000L;
	public static final long MAX_TICK_NANOS = 250_000_000L;

	private ClockSync() {
	}

	/**
	 * Example: serverSend 100, clientReceive 1110, clientSend 1115, serverReceive 125 gives
	 * roundTrip (125-100)-5 = 20 and offset (1010+990)/2 = 1000, so the client runs 1000 ahead.
	 */
	public static ClockSample computeOffset(long serverSend, long clientReceive, long clientSend, long serverReceive) {
		if (clientSend < clientReceive || serverReceive < serverSend) {
			throw new IllegalArgumentException("Clock timestamps are out of order");
		}

		long clientProcessing = clientSend - clientReceive;
		long roundTrip = Math.max(0L, (serverReceive - serverSend) - clientProcessing);
		long clientMinusServerOffset = Math.round(((double) (clientReceive - serverSend)
				+ (double) (clientSend - serverReceive)) / 2.0D);
		return new ClockSample(clientMinusServerOffset, roundTrip);
	}

	public static int elapsedTicksSinceLaunch(long launchNanos, long nowNanos, long tickNanos) {
		long validTickNanos = validateTickNanos(tickNanos);
		if (nowNanos <= launchNanos) {
			return 0;
		}
		long elapsed = (nowNanos - launchNanos) / validTickNanos;
		return (int) Math.min(Integer.MAX_VALUE, elapsed);
	}

	public static int simulationTicks(long firstSimulationNanos, long nowNanos, long tickNanos) {
		long validTickNanos = validateTickNanos(tickNanos);
		if (nowNanos < firstSimulationNanos) {
			return 0;
		}
		long elapsedIntervals = (nowNanos - firstSimulationNanos) / validTickNanos;
		// The tick at firstSimulationNanos itself is counted. With a 50 ms tick, 0 ms elapsed
		// gives 1 and 120 ms gives 3, where elapsedTicksSinceLaunch gives 2.
		return (int) Math.min(Integer.MAX_VALUE, elapsedIntervals + 1L);
	}

	public static long validateTickNanos(long tickNanos) {
		if (tickNanos < MIN_TICK_NANOS || tickNanos > MAX_TICK_NANOS) {
			throw new IllegalArgumentException("tickNanos must be between 10 ms and 250 ms");
		}
		return tickNanos;
	}

	public record ClockSample(long clockOffset, long roundTrip) {
		public long getClockOffset() {
			return this.clockOffset;
		}

		public long getRoundTrip() {
			return this.roundTrip;
		}
	}
}
