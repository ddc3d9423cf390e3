/*
 * Supplies an RhiAssert whose checks do nothing: the factory returns one shared enum constant for
 * any prefix. Every void method has an empty body, so failed conditions neither throw nor log, and
 * execution simply continues.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;

public final class NoOpRhiAssertFactory implements RhiAssert.Factory {

	@Override
	public RhiAssert createAsserter(String prefix) {
		// The prefix is ignored, and every call returns the same INSTANCE.
		return NoOpRhiAssert.INSTANCE;
	}

	/**
	 * A single-constant enum, so one stateless instance serves every caller.
	 */
	enum NoOpRhiAssert implements RhiAssert {
		INSTANCE;

		/**
		 * Returns normally, so code after a fail call keeps running; the Supplier overloads never
		 * invoke the supplier, which skips the cost of building the message.
		 */
		@Override
		public void fail(Supplier<String> messageSupplier) {
		}

		@Override
		public void fail(Supplier<String> messageSupplier, Throwable cause) {
		}

		@Override
		public void fail(String message) {
		}

		@Override
		public void fail(String message, Object first) {
		}

		@Override
		public void fail(String message, Object first, Object second) {
		}

		@Override
		public void fail(String message, Object first, Object second, Object third) {
		}

		@Override
		public void fail(String message, Object... params) {
		}

		/**
		 * The condition is ignored, so a false value has no effect.
		 */
		@Override
		public void that(boolean cond, Supplier<String> msg) {
		}

		@Override
		public void that(boolean cond, String message) {
		}

		@Override
		public void that(boolean cond, String message, Object first) {
		}

		@Override
		public void that(boolean cond, String message, Object first, Object second) {
		}

		@Override
		public void that(boolean cond, String message, Object first, Object second, Object third) {
		}

		@Override
		public void that(boolean cond, String message, Object... params) {
		}

		/**
		 * Emits no warning, whatever the condition.
		 */
		@Override
		public void thatOrWarn(boolean cond, Supplier<String> messageSupplier) {
		}

		@Override
		public void thatOrWarn(boolean cond, String message) {
		}

		@Override
		public void thatOrWarn(boolean cond, String message, Object first) {
		}

		@Override
		public void thatOrWarn(boolean cond, String message, Object first, Object second) {
		}

		@Override
		public void thatOrWarn(boolean cond, String message, Object first, Object second, Object third) {
		}

		@Override
		public void thatOrWarn(boolean cond, String message, Object... params) {
		}

		/**
		 * Precondition checks accept every input.
		 */
		@Override
		public void requires(boolean cond, Supplier<String> messageSupplier) {
		}

		@Override
		public void requires(boolean cond, String message) {
		}

		@Override
		public void requires(boolean cond, String message, Object first) {
		}

		@Override
		public void requires(boolean cond, String message, Object first, Object second) {
		}

		@Override
		public void requires(boolean cond, String message, Object first, Object second, Object third) {
		}

		@Override
		public void requires(boolean cond, String message, Object... params) {
		}

		/**
		 * Postcondition checks accept every result.
		 */
		@Override
		public void ensures(boolean cond, Supplier<String> messageSupplier) {
		}

		@Override
		public void ensures(boolean cond, String message) {
		}

		@Override
		public void ensures(boolean cond, String message, Object first) {
		}

		@Override
		public void ensures(boolean cond, String message, Object first, Object second) {
		}

		@Override
		public void ensures(boolean cond, String message, Object first, Object second, Object third) {
		}

		@Override
		public void ensures(boolean cond, String message, Object... params) {
		}

		/**
		 * Returns normally, so control continues past code marked unreachable.
		 */
		@Override
		public void unreachable() {
		}

		@Override
		public void unreachable(String message) {
		}

		@Override
		public void unreachable(String message, Object first) {
		}

		@Override
		public void unreachable(String message, Object first, Object second) {
		}

		@Override
		public void unreachable(String message, Object first, Object second, Object third) {
		}

		@Override
		public void unreachable(String message, Object... params) {
		}

		@Override
		public <T> T notNull(T value, String name) {
			return null;
		}

		@Override
		public <T> T notNull(T value, Supplier<String> nameSupplier) {
			return null;
		}

		@Override
		public int positive(int value, String name) {
			return 0;
		}

		@Override
		public long positive(long value, String name) {
			return 0L;
		}

		@Override
		public double positive(double value, String name) {
			return 0.0D;
		}

		@Override
		public int nonNegative(int value, String name) {
			return 0;
		}

		@Override
		public long nonNegative(long value, String name) {
			return 0L;
		}

		@Override
		public int inRange(int value, int min, int max, String name) {
			return 0;
		}

		@Override
		public double inRange(double value, double min, double max, String name) {
			return 0.0D;
		}

		@Override
		public <T> T instanceOf(Object value, Class<T> type, String name) {
			return null;
		}

		/**
		 * Neither array check looks at the length or at null.
		 */
		@Override
		public void arraySize(Object[] array, int size, String name) {
		}

		@Override
		public void arrayMinSize(Object[] array, int size, String name) {
		}

		@Override
		public String prefixedMessage(String message) {
			return "";
		}
	}
}
