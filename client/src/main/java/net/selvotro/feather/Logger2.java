/*
 * Routes failed checks to one of two sinks, chosen by WishFlags.isDevMode() each time a check
 * fails. The checks cover plain failures, conditional assertions, preconditions, postconditions,
 * unreachable markers, and null, range, type and array-size tests. On the dev path, Check gets the
 * logger label, often with a suffix naming the kind of check. On the other path, AssertionReporter
 * gets only the message template and its arguments, so the label and suffix never reach it. The
 * only state is the label fixed at construction, so calls need no particular order.
 * Value-returning checks hand back their input after any report.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;

/**
 * Assertion implementation that reports violations through {@link Check} in development mode
 * and through {@link AssertionReporter} otherwise.
 *
 * @see Check
 * @see RhiAssert
 */
public final class Logger2 implements RhiAssert {

    /**
     * Label passed to every Check call, in some methods with a suffix such as ":Precondition"
     * appended. The AssertionReporter branches never receive it.
     */
    private final String name;

    /**
     * Package-private, so only code in net.selvotro.feather can create an instance; the label is
     * stored as given, with no null check.
     */
    Logger2(String name) {
        this.name = name;
    }

    /**
     * Returns the bare label, without any of the check-kind suffixes that the dev path appends.
     */
    public String getName() {
        return this.name;
    }

    @Override
    public void fail(Supplier<String> messageSupplier) {
        // fail has no condition to short-circuit on, so this supplier runs on every call; if it
        // throws, the exception propagates before either sink is reached.
        String message = messageSupplier.get();
        // The mode is read at each failure rather than stored in the instance, so a change to the
        // flag affects the next report from this same object.
        if (WishFlags.isDevMode()) {
            Check.failNamed(this.name, message);

        } else {
            // Only the message goes here and the label is dropped, so on this path reports from
            // differently named instances cannot be told apart by label.
            AssertionReporter.reportOnce(message);
        }
    }

    @Override
    public void fail(Supplier<String> messageSupplier, Throwable cause) {
        // The message is built first, then the cause is forwarded untouched to whichever sink is
        // chosen; a null cause is passed on as is.
        String message = messageSupplier.get();

        if (WishFlags.isDevMode()) {
            Check.throwWithCause(this.name, message, cause);
        } else {
            AssertionReporter.reportOnceWithCause(message, cause);
        }
    }

    @Override
    public void fail(String message) {
        if (WishFlags.isDevMode()) {
            Check.failNamed(this.name, message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * When a caller passes one to three arguments, Java binds the call to these fixed-arity
     * overloads instead of the varargs form, so no argument array is built at the call site.
     */
    @Override
    public void fail(String message, Object a1) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, a1);
        } else {
            AssertionReporter.reportOnceWithArg(message, a1);
        }
    }

    @Override
    public void fail(String message, Object a1, Object a2) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, a1, a2);
        } else {
            AssertionReporter.reportOnceWithTwoArgs(message, a1, a2);
        }
    }

    @Override
    public void fail(String message, Object a1, Object a2, Object a3) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, a1, a2, a3);
        } else {
            AssertionReporter.reportOnceWithThreeArgs(message, a1, a2, a3);
        }
    }

    @Override
    public void fail(String message, Object... args) {
        // With four or more arguments, or an explicit array, the whole array travels as args; the
        // template and its values are always forwarded separately and never joined here.
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    @Override
    public void that(boolean condition, Supplier<String> messageSupplier) {
        // The supplier is invoked only when the condition is false, so building an expensive
        // message costs nothing when the check passes.
        if (!condition) {
            String message = messageSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.failNamed(this.name, message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    @Override
    public void that(boolean condition, String message) {
        // A true condition returns without reading WishFlags or touching either sink. The message
        // string itself is still evaluated by the caller before the call, unlike the supplier
        // overload.
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.failNamed(this.name, message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    @Override
    public void that(boolean condition, String message, Object a1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name, message, a1);
            } else {
                AssertionReporter.reportOnceWithArg(message, a1);
            }
        }
    }

    @Override
    public void that(boolean condition, String message, Object a1, Object a2) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name, message, a1, a2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, a1, a2);
            }
        }
    }

    @Override
    public void that(boolean condition, String message, Object a1, Object a2, Object a3) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name, message, a1, a2, a3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, a1, a2, a3);
            }
        }
    }

    @Override
    public void that(boolean condition, String message, Object... args) {
        // Java allocates the varargs array at the call site even when the condition holds, so this
        // overload has that cost on every call.
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name, message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    @Override
    public void thatOrWarn(boolean condition, Supplier<String> messageSupplier) {
        // A false condition reaches the same Check and AssertionReporter methods, with the same
        // label and arguments, as the matching that overload. In dev mode a failed thatOrWarn is
        // therefore handled exactly like a failed that.
        if (condition) return;
        String message = messageSupplier.get();
        if (WishFlags.isDevMode()) {
            Check.failNamed(this.name, message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    @Override
    public void thatOrWarn(boolean condition, String message) {
        if (condition) return;
        if (WishFlags.isDevMode()) {
            Check.failNamed(this.name, message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    @Override
    public void thatOrWarn(boolean condition, String message, Object a1) {
        if (condition) return;
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, a1);
        } else {
            AssertionReporter.reportOnceWithArg(message, a1);
        }
    }

    @Override
    public void thatOrWarn(boolean condition, String message, Object a1, Object a2) {
        if (condition) return;
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, a1, a2);
        } else {
            AssertionReporter.reportOnceWithTwoArgs(message, a1, a2);
        }
    }

    @Override
    public void thatOrWarn(boolean condition, String message, Object a1, Object a2, Object a3) {
        if (condition) return;
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, a1, a2, a3);
        } else {
            AssertionReporter.reportOnceWithThreeArgs(message, a1, a2, a3);
        }
    }

    @Override
    public void thatOrWarn(boolean condition, String message, Object... args) {
        if (condition) return;
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name, message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    @Override
    public void requires(boolean condition, Supplier<String> messageSupplier) {
        if (!condition) {
            String message = messageSupplier.get();
            if (WishFlags.isDevMode()) {
                // The suffix is added only on the Check path; for example, label "Render" becomes
                // "Render:Precondition", while AssertionReporter receives just the message.
                Check.failNamed(this.name + ":Precondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    @Override
    public void requires(boolean condition, String message) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.failNamed(this.name + ":Precondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    @Override
    public void requires(boolean condition, String message, Object a1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                // String concatenation builds a new label string, but only after the condition has
                // already failed, so a passing check never pays for it.
                Check.throwWithArgs(this.name + ":Precondition", message, a1);
            } else {
                AssertionReporter.reportOnceWithArg(message, a1);
            }
        }
    }

    @Override
    public void requires(boolean condition, String message, Object a1, Object a2) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Precondition", message, a1, a2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, a1, a2);
            }
        }
    }

    @Override
    public void requires(boolean condition, String message, Object a1, Object a2, Object a3) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Precondition", message, a1, a2, a3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, a1, a2, a3);
            }
        }
    }

    @Override
    public void requires(boolean condition, String message, Object... args) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Precondition", message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    @Override
    public void ensures(boolean condition, Supplier<String> messageSupplier) {
        if (!condition) {
            String message = messageSupplier.get();
            if (WishFlags.isDevMode()) {
                // Mirrors requires, except that the label is tagged ":Postcondition"; on the dev
                // path this suffix is the only difference between the two kinds of report.
                Check.failNamed(this.name + ":Postcondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    @Override
    public void ensures(boolean condition, String message) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.failNamed(this.name + ":Postcondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    @Override
    public void ensures(boolean condition, String message, Object a1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Postcondition", message, a1);
            } else {
                AssertionReporter.reportOnceWithArg(message, a1);
            }
        }
    }

    @Override
    public void ensures(boolean condition, String message, Object a1, Object a2) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Postcondition", message, a1, a2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, a1, a2);
            }
        }
    }

    @Override
    public void ensures(boolean condition, String message, Object a1, Object a2, Object a3) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Postcondition", message, a1, a2, a3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, a1, a2, a3);
            }
        }
    }

    @Override
    public void ensures(boolean condition, String message, Object... args) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":Postcondition", message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    @Override
    public void unreachable() {
        // There is no condition, so every call reports. Whether execution continues after this
        // method depends on whether the chosen sink returns.
        if (WishFlags.isDevMode()) {
            // Both branches use the same fixed text, and only the dev path adds the ":Unreachable"
            // tag to the label.
            Check.failNamed(this.name + ":Unreachable", "This code should never be reached");
        } else {
            AssertionReporter.reportOnce("This code should never be reached");
        }
    }

    @Override
    public void unreachable(String message) {
        if (WishFlags.isDevMode()) {
            Check.failNamed(this.name + ":Unreachable", message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    @Override
    public void unreachable(String message, Object a1) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name + ":Unreachable", message, a1);
        } else {
            AssertionReporter.reportOnceWithArg(message, a1);
        }
    }

    @Override
    public void unreachable(String message, Object a1, Object a2) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name + ":Unreachable", message, a1, a2);
        } else {
            AssertionReporter.reportOnceWithTwoArgs(message, a1, a2);
        }
    }

    @Override
    public void unreachable(String message, Object a1, Object a2, Object a3) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name + ":Unreachable", message, a1, a2, a3);
        } else {
            AssertionReporter.reportOnceWithThreeArgs(message, a1, a2, a3);
        }
    }

    @Override
    public void unreachable(String message, Object... args) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(this.name + ":Unreachable", message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    // Null checks

    @Override
    public <T> T notNull(T value, String name) {
        // The parameter name shadows the field. Inside, name is the caller's value name and
        // this.name is the logger label; for example, notNull(null, "texture") sends the template
        // "{} must not be null" with "texture".
        if (value == null) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":NullCheck", "{} must not be null", name);
            } else {
                AssertionReporter.reportOnceWithArg("{} must not be null", name);
            }
        }
        // If the reporting call returns, the original value is handed back, null included. A
        // caller that chains on the result can therefore still receive null.
        return value;
    }

    @Override
    public <T> T notNull(T value, Supplier<String> nameSupplier) {
        if (value == null) {
            // The name supplier runs only on the null path, so no string is built when the value
            // is present.
            String name = nameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":NullCheck", "{} must not be null", name);
            } else {
                AssertionReporter.reportOnceWithArg("{} must not be null", name);
            }
        }
        return value;
    }

    // Range checks

    @Override
    public int positive(int value, String name) {
        // Zero counts as a failure: positive(0, n) reports, while positive(1, n) passes.
        if (value <= 0) {
            if (WishFlags.isDevMode()) {
                // The int value is boxed to Integer to travel as an Object argument alongside the
                // name.
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be positive, but was {}", name, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", name, value);
            }
        }
        return value;
    }

    @Override
    public long positive(long value, String name) {
        if (value <= 0) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be positive, but was {}", name, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", name, value);
            }
        }
        return value;
    }

    @Override
    public double positive(double value, String name) {
        // NaN compares false with <= 0, so positive(Double.NaN, n) passes without a report, while
        // both 0.0 and -0.0 fail.
        if (value <= 0) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be positive, but was {}", name, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", name, value);
            }
        }
        return value;
    }

    @Override
    public int nonNegative(int value, String name) {
        // Unlike positive, zero passes here; only values below zero report.
        if (value < 0) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be non-negative, but was {}", name, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be non-negative, but was {}", name, value);
            }
        }
        return value;
    }

    @Override
    public long nonNegative(long value, String name) {
        if (value < 0) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be non-negative, but was {}", name, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be non-negative, but was {}", name, value);
            }
        }
        return value;
    }

    @Override
    public int inRange(int value, int min, int max, String name) {
        // Both bounds are inclusive: with min 0 and max 10, the value 10 passes and 11 reports. If
        // min exceeds max, every value reports.
        if (value < min || value > max) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be between {} and {}, but was {}",
                    name, min, max, value);
            } else {
                // Four values are more than the three-argument helpers take, so this branch uses
                // the varargs forms of both sinks.
                AssertionReporter.reportOnceWithArgs("{} must be between {} and {}, but was {}",
                    name, min, max, value);
            }
        }
        return value;
    }

    @Override
    public double inRange(double value, double min, double max, String name) {
        // A NaN value is neither below min nor above max, so it passes. A NaN bound likewise makes
        // its side of the test always false.
        if (value < min || value > max) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":RangeCheck", "{} must be between {} and {}, but was {}",
                    name, min, max, value);
            } else {
                AssertionReporter.reportOnceWithArgs("{} must be between {} and {}, but was {}",
                    name, min, max, value);
            }
        }
        return value;
    }

    // Type checks

    @Override
    public <T> T instanceOf(Object obj, Class<T> expectedType, String name) {
        // Class.isInstance returns false for null, so a null obj always reports, with the text
        // "null" in place of a class name.
        if (!expectedType.isInstance(obj)) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":TypeCheck", "{} must be instance of {}, but was {}",
                    name, expectedType.getSimpleName(), obj == null ? "null" : obj.getClass().getSimpleName());
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} must be instance of {}, but was {}",
                    name, expectedType.getSimpleName(), obj == null ? "null" : obj.getClass().getSimpleName());
            }
            // After reporting, null is returned instead of calling cast, which would throw
            // ClassCastException for a non-null obj of the wrong type.
            return null;
        }
        // Reached only when isInstance held, so the cast cannot fail here.
        return expectedType.cast(obj);
    }

    // Array size checks

    @Override
    public void arraySize(Object[] array, int expectedSize, String name) {
        // Only Object arrays are accepted, so int[] and other primitive arrays do not compile
        // against this method. A null array gets its own message, and the length test is skipped.
        if (array == null) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":SizeCheck", "{} is null", name);
            } else {
                AssertionReporter.reportOnceWithArg("{} is null", name);
            }
        } else if (array.length != expectedSize) {
            // The length must match exactly: expectedSize 3 with a length-4 array reports the
            // name, 3 and 4.
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":SizeCheck", "{} size must be {}, but was {}",
                    name, expectedSize, array.length);
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} size must be {}, but was {}",
                    name, expectedSize, array.length);
            }
        }
    }

    @Override
    public void arrayMinSize(Object[] array, int minSize, String name) {
        if (array == null) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":SizeCheck", "{} is null", name);
            } else {
                AssertionReporter.reportOnceWithArg("{} is null", name);
            }
        } else if (array.length < minSize) {
            // A length equal to minSize passes, and a minSize of zero or below lets every non-null
            // array through.
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(this.name + ":SizeCheck", "{} size must be at least {}, but was {}",
                    name, minSize, array.length);
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} size must be at least {}, but was {}",
                    name, minSize, array.length);
            }
        }
    }

    // Utility methods

    @Override
    public String prefixedMessage(String message) {
        // Joins the label and message with a colon and a space; for example, label "Render" and
        // "bad index" give "Render: bad index". No mode check or reporting happens here.
        return this.name + ": " + message;
    }


}
