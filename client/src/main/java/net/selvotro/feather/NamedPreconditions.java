package net.selvotro.feather;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Per-module assertion utility. Each instance carries a module name so that
 * failure reports identify the originating module. When development mode is
 * enabled, reports go to {@link Check} under that name (which throws unless
 * assert throws are disabled); otherwise the message is passed to
 * {@link AssertionReporter}.
 *
 * <p>Outside development mode the check methods only report; they never throw.
 * The {@code throw*} methods report and then throw.</p>
 */
public final class NamedPreconditions {

    /**
     * Used as the report tag in development mode and as the prefix of thrown exception messages.
     * It never appears in the fallback log text.
     */
    private final String name;

    /**
     * Instances are created only from inside this package. The name is stored without a null
     * check, so a null name yields tags such as "null:Precondition".
     */
    NamedPreconditions(String name) {
        this.name = name;
    }

    /**
     * Returns the name of the module associated with this instance.
     *
     * @return The name of the module associated with this instance.
     */
    public String getName() {
        return name;
    }

    /**
     * Reports the message produced by the supplier.
     *
     * @param supplier A supplier of the message.
     */
    public void logLazy(Supplier<String> supplier) {
        // Unlike the check methods, the supplier is always invoked here. Only the building of the
        // message is deferred to this call.
        final String message = supplier.get();
        // The development flag is read on every call, so switching it affects the next report
        // without recreating any instance.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.failNamed(name, message);
        } else {
            // Fallback output carries neither the module name nor a tag, so reports from different
            // modules look alike there.
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * Reports the message.
     * 
     * @param message The message.
     */
    public void log(String message) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.failNamed(name, message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * Reports the formatted message.
     * 
     * @param message The message.
     * @param arg The argument for the formatted message.
     */
    public void logFormat(String message, Object arg) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, arg);
        } else {
            AssertionReporter.reportOnceWithArg(message, arg);
        }
    }

    /**
     * Reports the formatted message.
     * 
     * @param message The message.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     */
    public void logFormat(String message, Object arg1, Object arg2) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, arg1, arg2);
        } else {
            AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
        }
    }

    /**
     * Reports the formatted message.
     * 
     * @param message The message.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     * @param arg3 The third argument for the formatted message.
     */
    public void logFormat(String message, Object arg1, Object arg2, Object arg3) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, arg1, arg2, arg3);
        } else {
            AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
        }
    }

    /**
     * Reports the formatted message.
     * 
     * @param message The message.
     * @param args The arguments for the formatted message.
     */
    public void logFormat(String message, Object... args) {
        // Calls with one to three arguments bind to the fixed-arity overloads above. Only zero
        // arguments, four or more, or an explicit array reach this one.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    /**
     * Reports the formatted message.
     * 
     * @param message The message.
     * @param args The arguments for the formatted message.
     */
    private void logFormat2(String message, Object... args) {
        // Routes exactly like the public varargs logFormat. The varargs throw methods report
        // through it.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    /**
     * Reports the message if the argument is not valid.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param supplier The message supplier, only called when the argument is not valid.
     */
    public void checkArgument(boolean valid, Supplier<String> supplier) {
        if (!valid) {
            // If the supplier throws, that exception reaches the caller and nothing is reported.
            final String message = supplier.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.failNamed(name, message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Reports the message if the argument is not valid.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     */
    public void checkArgument(boolean valid, String message) {
        // The caller evaluates the message string even when valid is true. The placeholder
        // overloads pass the template and arguments through unformatted, so no string is built
        // here for a passing check.
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.failNamed(name, message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Reports the formatted message if the argument is not valid.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param arg The argument for the formatted message.
     */
    public void checkArgument(boolean valid, String message, Object arg) {
        // Arguments are forwarded as given, including null.
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name, message, arg);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg);
            }
        }
    }

    /**
     * Reports the formatted message if the argument is not valid.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     */
    public void checkArgument(boolean valid, String message, Object arg1, Object arg2) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name, message, arg1, arg2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
            }
        }
    }

    /**
     * Reports the formatted message if the argument is not valid.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     * @param arg3 The third argument for the formatted message.
     */
    public void checkArgument(boolean valid, String message, Object arg1, Object arg2, Object arg3) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name, message, arg1, arg2, arg3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
            }
        }
    }

    /**
     * Reports the formatted message if the argument is not valid.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param args The arguments for the formatted message.
     */
    public void checkArgument(boolean valid, String message, Object... args) {
        // A call with a message and no arguments lands here with an empty array.
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name, message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    /**
     * Reports the message unless {@code valid} is {@code true}.
     * 
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param supplier The message supplier, only called when the argument is not valid.
     */
    public void checkNotArgument(boolean valid, Supplier<String> supplier) {
        // Guard-clause form. It reports exactly when the matching checkArgument overload would,
        // and it uses the same untagged module name.
        if (valid) {
            return;
        }
        // Reached only when valid is false, so the supplier never runs for a passing check.
        final String message = supplier.get();
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.failNamed(name, message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * Reports the message unless {@code valid} is {@code true}.
     * 
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     */
    public void checkNotArgument(boolean valid, String message) {
        if (valid) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.failNamed(name, message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * Reports the formatted message unless {@code valid} is {@code true}.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param arg The argument for the formatted message.
     */
    public void checkNotArgument(boolean valid, String message, Object arg) {
        if (valid) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, arg);
        } else {
            AssertionReporter.reportOnceWithArg(message, arg);
        }
    }

    /**
     * Reports the formatted message unless {@code valid} is {@code true}.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     */
    public void checkNotArgument(boolean valid, String message, Object arg1, Object arg2) {
        if (valid) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, arg1, arg2);
        } else {
            AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
        }
    }

    /**
     * Reports the formatted message unless {@code valid} is {@code true}.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     * @param arg3 The third argument for the formatted message.
     */
    public void checkNotArgument(boolean valid, String message, Object arg1, Object arg2, Object arg3) {
        if (valid) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, arg1, arg2, arg3);
        } else {
            AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
        }
    }

    /**
     * Reports the formatted message unless {@code valid} is {@code true}.
     *
     * @param valid {@code true} if the argument is valid, {@code false} otherwise.
     * @param message The message.
     * @param args The arguments for the formatted message.
     */
    public void checkNotArgument(boolean valid, String message, Object... args) {
        if (valid) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name, message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    /**
     * Checks that a precondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Precondition}.
     *
     * @param valid {@code true} if the precondition is satisfied, {@code false} otherwise.
     * @param supplier The message supplier.
     */
    public void checkPrecondition(boolean valid, Supplier<String> supplier) {
        if (!valid) {
            final String message = supplier.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                // The tag is concatenated only on failure, so passing checks allocate nothing.
                // Example: name "io" gives tag "io:Precondition".
                Check.failNamed(name + ":Precondition", message);
            } else {
                // The fallback path drops both the tag and the module name, so outside development
                // mode a precondition failure cannot be told apart from a plain log.
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Checks that a precondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Precondition}.
     *
     * @param valid {@code true} if the precondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid precondition.
     */
    public void checkPrecondition(boolean valid, String message) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.failNamed(name + ":Precondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Checks that a precondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Precondition}.
     *
     * @param valid {@code true} if the precondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid precondition.
     * @param arg The argument for the formatted message.
     */
    public void checkPrecondition(boolean valid, String message, Object arg) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Precondition", message, arg);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg);
            }
        }
    }

    /**
     * Checks that a precondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Precondition}.
     *
     * @param valid {@code true} if the precondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid precondition.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     */
    public void checkPrecondition(boolean valid, String message, Object arg1, Object arg2) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Precondition", message, arg1, arg2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
            }
        }
    }

    /**
     * Checks that a precondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Precondition}.
     *
     * @param valid {@code true} if the precondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid precondition.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     * @param arg3 The third argument for the formatted message.
     */
    public void checkPrecondition(boolean valid, String message, Object arg1, Object arg2, Object arg3) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Precondition", message, arg1, arg2, arg3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
            }
        }
    }

    /**
     * Checks that a precondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Precondition}.
     *
     * @param valid {@code true} if the precondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid precondition.
     * @param args The arguments for the formatted message.
     */
    public void checkPrecondition(boolean valid, String message, Object... args) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Precondition", message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    /**
     * Checks that a postcondition is true.
     *
     * <p>In development mode the report is tagged with the name of this instance followed by {@code :Postcondition}.</p>
     *
     * @param valid {@code true} if the postcondition is satisfied, {@code false} otherwise.
     * @param supplier The message supplier.
     */
    public void checkPostcondition(boolean valid, Supplier<String> supplier) {
        if (!valid) {
            final String message = supplier.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                // Example: name "io" gives tag "io:Postcondition". Like the other checks, this
                // only reports and then returns to the caller.
                Check.failNamed(name + ":Postcondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Checks that a postcondition is true.
     *
     * <p>In development mode the report is tagged with the name of this instance followed by {@code :Postcondition}.</p>
     *
     * @param valid {@code true} if the postcondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid postcondition.
     */
    public void checkPostcondition(boolean valid, String message) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.failNamed(name + ":Postcondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Checks that a postcondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Postcondition}.
     *
     * @param valid {@code true} if the postcondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid postcondition.
     * @param arg The argument for the formatted message.
     */
    public void checkPostcondition(boolean valid, String message, Object arg) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Postcondition", message, arg);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg);
            }
        }
    }

    /**
     * Checks that a postcondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Postcondition}.
     *
     * @param valid {@code true} if the postcondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid postcondition.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     */
    public void checkPostcondition(boolean valid, String message, Object arg1, Object arg2) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Postcondition", message, arg1, arg2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
            }
        }
    }

    /**
     * Checks that a postcondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Postcondition}.
     *
     * @param valid {@code true} if the postcondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid postcondition.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     * @param arg3 The third argument for the formatted message.
     */
    public void checkPostcondition(boolean valid, String message, Object arg1, Object arg2, Object arg3) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Postcondition", message, arg1, arg2, arg3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
            }
        }
    }

    /**
     * Checks that a postcondition is true.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Postcondition}.
     *
     * @param valid {@code true} if the postcondition is satisfied, {@code false} otherwise.
     * @param message The message for the invalid postcondition.
     * @param args The arguments for the formatted message.
     */
    public void checkPostcondition(boolean valid, String message, Object... args) {
        if (!valid) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":Postcondition", message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    /**
     * Reports that this code should never be reached.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Unreachable}.
     */
    public void unreachable() {
        final String message = "This code should never be reached";
        // This method reports and returns normally. Execution continues past the call site, so the
        // code after it must still be able to run.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.failNamed(name + ":Unreachable", message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * Reports that this code should never be reached.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Unreachable}.
     *
     * @param message The message for an unexpected invocation.
     */
    public void unreachable(String message) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            // Uses the caller's text in place of the fixed default above. The tag is the same.
            Check.failNamed(name + ":Unreachable", message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * Reports that this code should never be reached.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Unreachable}.
     *
     * @param message The message for an unexpected invocation.
     * @param arg The argument for the formatted message.
     */
    public void unreachable(String message, Object arg) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name + ":Unreachable", message, arg);
        } else {
            AssertionReporter.reportOnceWithArg(message, arg);
        }
    }

    /**
     * Reports that this code should never be reached.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Unreachable}.
     *
     * @param message The message for an unexpected invocation.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     */
    public void unreachable(String message, Object arg1, Object arg2) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name + ":Unreachable", message, arg1, arg2);
        } else {
            AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
        }
    }

    /**
     * Reports that this code should never be reached.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Unreachable}.
     *
     * @param message The message for an unexpected invocation.
     * @param arg1 The first argument for the formatted message.
     * @param arg2 The second argument for the formatted message.
     * @param arg3 The third argument for the formatted message.
     */
    public void unreachable(String message, Object arg1, Object arg2, Object arg3) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name + ":Unreachable", message, arg1, arg2, arg3);
        } else {
            AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
        }
    }

    /**
     * Reports that this code should never be reached.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :Unreachable}.
     *
     * @param message The message for an unexpected invocation.
     * @param args The arguments for the formatted message.
     */
    public void unreachable(String message, Object... args) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            Check.throwWithArgs(name + ":Unreachable", message, args);
        } else {
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    /**
     * Checks that a reference is not {@code null}.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :NullCheck}.
     *
     * @param reference A reference to be checked.
     * @param paramName A name for the reference.
     * @param <T> The type of the reference.
     * @return The reference, for easy chaining.
     */
    public <T> T checkNotNull(T reference, String paramName) {
        // The reference is returned even when it is null, so a chained call receives the null
        // after the report.
        if (reference == null) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                // paramName fills the single placeholder. Example: "target" becomes "target must
                // not be null".
                Check.throwWithArgs(name + ":NullCheck", "{} must not be null", paramName);
            } else {
                AssertionReporter.reportOnceWithArg("{} must not be null", paramName);
            }
        }
        return reference;
    }

    /**
     * Checks that a reference is not {@code null}.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :NullCheck}.
     *
     * @param reference A reference to be checked.
     * @param supplier A supplier of the name of the reference.
     * @param <T> The type of the reference.
     * @return The reference, for easy chaining.
     */
    public <T> T checkNotNull(T reference, Supplier<String> supplier) {
        if (reference == null) {
            // The supplier runs only for a null reference. If it throws, nothing is reported.
            final String paramName = supplier.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":NullCheck", "{} must not be null", paramName);
            } else {
                AssertionReporter.reportOnceWithArg("{} must not be null", paramName);
            }
        }
        return reference;
    }

    /**
     * Checks that a value is greater than zero.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public int checkPositive(int value, String paramName) {
        // Zero fails this check. Example: value 0 for "count" is reported as "count must be
        // positive, but was 0".
        if (value <= 0) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be positive, but was {}", paramName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", paramName, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is greater than zero.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public long checkPositive(long value, String paramName) {
        // Same rule as the int overload. Long.MIN_VALUE and 0 are both reported.
        if (value <= 0) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be positive, but was {}", paramName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", paramName, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is greater than zero.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public double checkPositive(double value, String paramName) {
        // A NaN value is not reported, because every comparison with NaN is false. The value -0.0
        // is reported, since -0.0 <= 0 holds.
        if (value <= 0) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be positive, but was {}", paramName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", paramName, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is greater than or equal to zero.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public int checkNonNegative(int value, String paramName) {
        // Zero passes. Any negative value, down to Integer.MIN_VALUE, is reported.
        if (value < 0) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be non-negative, but was {}", paramName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be non-negative, but was {}", paramName, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is greater than or equal to zero.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public long checkNonNegative(long value, String paramName) {
        // Same rule as the int overload: zero passes and any negative long is reported.
        if (value < 0) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be non-negative, but was {}", paramName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be non-negative, but was {}", paramName, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is within a specified range.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param min The minimum value (inclusive).
     * @param max The maximum value (inclusive).
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public int checkInRange(int value, int min, int max, String paramName) {
        // Both bounds are inclusive. Example: with min 1 and max 5, the value 5 passes and 6 is
        // reported. If min is greater than max, every value is reported.
        if (value < min || value > max) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be between {} and {}, but was {}", paramName, min, max, value);
            } else {
                AssertionReporter.reportOnceWithArgs("{} must be between {} and {}, but was {}", paramName, min, max, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is within a specified range.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :RangeCheck}.
     *
     * @param value The value to be checked.
     * @param min The minimum value (inclusive).
     * @param max The maximum value (inclusive).
     * @param paramName A name for the value.
     * @return The value, for easy chaining.
     */
    public double checkInRange(double value, double min, double max, String paramName) {
        // A NaN value passes both comparisons and is never reported. A NaN bound never causes a
        // failure on its side.
        if (value < min || value > max) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":RangeCheck", "{} must be between {} and {}, but was {}", paramName, min, max, value);
            } else {
                AssertionReporter.reportOnceWithArgs("{} must be between {} and {}, but was {}", paramName, min, max, value);
            }
        }
        return value;
    }

    /**
     * Checks that a value is an instance of a specified type.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :TypeCheck}.
     *
     * @param value The value to be checked.
     * @param type The expected type.
     * @param paramName A name for the value.
     * @param <T> The expected type.
     * @return The value cast to the specified type, or {@code null} if it is not an instance of it.
     */
    public <T> T checkInstance(Object value, Class<T> type, String paramName) {
        // isInstance(null) is false, so a null value always fails. A primitive class such as
        // int.class never matches any value.
        if (!type.isInstance(value)) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":TypeCheck", "{} must be instance of {}, but was {}", paramName, type.getSimpleName(), value == null ? "null" : value.getClass().getSimpleName());
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} must be instance of {}, but was {}", paramName, type.getSimpleName(), value == null ? "null" : value.getClass().getSimpleName());
            }
            // Returns null instead of throwing, so callers must handle a null result after a
            // failed check.
            return null;
        }
        // This cast cannot fail, because isInstance has just passed.
        return type.cast(value);
    }

    /**
     * Checks that an array is not null and has a specified size.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :SizeCheck}.
     *
     * @param array The array to be checked.
     * @param expectedSize The expected size.
     * @param paramName A name for the array.
     */
    public void checkSize(Object[] array, int expectedSize, String paramName) {
        // The null case is reported on its own and length is never read, so at most one report is
        // made per call.
        if (array == null) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":SizeCheck", "{} is null", paramName);
            } else {
                AssertionReporter.reportOnceWithArg("{} is null", paramName);
            }
        } else if (array.length != expectedSize) {
            // Example: expectedSize 3 with an array of length 2 reports "args size must be 3, but
            // was 2".
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":SizeCheck", "{} size must be {}, but was {}", paramName, expectedSize, array.length);
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} size must be {}, but was {}", paramName, expectedSize, array.length);
            }
        }
    }

    /**
     * Checks that an array is not null and has at least a specified size.
     *
     * <p>In development mode the report is tagged with the name of this
     * instance followed by {@code :SizeCheck}.
     *
     * @param array The array to be checked.
     * @param minSize The minimum size.
     * @param paramName A name for the array.
     */
    public void checkMinSize(Object[] array, int minSize, String paramName) {
        // Same null handling as checkSize. For a non-null array, a minSize of zero or less never
        // reports.
        if (array == null) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":SizeCheck", "{} is null", paramName);
            } else {
                AssertionReporter.reportOnceWithArg("{} is null", paramName);
            }
        } else if (array.length < minSize) {
            // Example: minSize 3 with length 2 is reported. Any length of 3 or more passes.
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                Check.throwWithArgs(name + ":SizeCheck", "{} size must be at least {}, but was {}", paramName, minSize, array.length);
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} size must be at least {}, but was {}", paramName, minSize, array.length);
            }
        }
    }

    /**
     * Simple SLF4J-style message formatter using {} placeholders.
     */
    private static String formatMessage(String message, Object... args) {
        // Null or empty args return the message unchanged, including any "{}" markers. When
        // arguments are present, a null message throws NullPointerException on length().
        if (args == null || args.length == 0) {
            return message;
        }

        final StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int i = 0;

        while (i < message.length()) {
            // The i < length - 1 bound stops the pair test at the last character, so a trailing
            // '{' is copied literally.
            if (i < message.length() - 1 && message.charAt(i) == '{' && message.charAt(i + 1) == '}') {
                // A surplus placeholder stays as literal "{}" and surplus arguments are ignored.
                // Example: "a{}b{}" with args (1) gives "a1b{}".
                if (argIndex < args.length) {
                    // append(Object) renders null as "null" and otherwise calls toString(). An
                    // array argument prints its identity string, not its elements.
                    sb.append(args[argIndex++]);
                } else {
                    sb.append("{}");
                }
                // There is no escaping. Example: "{{}}" with arg X gives "{X}", because only the
                // inner "{}" pair matches.
                i += 2;
            } else {
                sb.append(message.charAt(i));
                i++;
            }
        }

        return sb.toString();
    }

    /**
     * Prefixes a message with the module name.
     */
    private String prefixMessage(String message) {
        // Example: name "io" with message "bad input" gives "io: bad input".
        return name + ": " + message;
    }

    /**
     * Reports the message and throws an IllegalArgumentException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalArgumentException Always thrown with the given message
     */
    public <T> T throwIllegalArgument(String message) {
        // The report happens before the throw, so it is made even if the caller catches the
        // exception. The report holds the unprefixed message, while the exception text is
        // prefixed.
        log(message);
        // The generic return type lets "return x.throwIllegalArgument(...)" compile in a method of
        // any return type.
        throw new IllegalArgumentException(prefixMessage(message));
    }

    /**
     * Reports the message and throws an IllegalArgumentException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg     The argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalArgumentException Always thrown with the given message
     */
    public <T> T throwIllegalArgument(String message, Object arg) {
        logFormat(message, arg);
        // The report receives the template and argument separately. The exception text is
        // formatted here by formatMessage.
        throw new IllegalArgumentException(prefixMessage(formatMessage(message, arg)));
    }

    /**
     * Reports the message and throws an IllegalArgumentException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalArgumentException Always thrown with the given message
     */
    public <T> T throwIllegalArgument(String message, Object arg1, Object arg2) {
        logFormat(message, arg1, arg2);
        throw new IllegalArgumentException(prefixMessage(formatMessage(message, arg1, arg2)));
    }

    /**
     * Reports the message and throws an IllegalArgumentException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param arg3    The third argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalArgumentException Always thrown with the given message
     */
    public <T> T throwIllegalArgument(String message, Object arg1, Object arg2, Object arg3) {
        logFormat(message, arg1, arg2, arg3);
        throw new IllegalArgumentException(prefixMessage(formatMessage(message, arg1, arg2, arg3)));
    }

    /**
     * Reports the message and throws an IllegalArgumentException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param args    The arguments to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalArgumentException Always thrown with the given message
     */
    public <T> T throwIllegalArgument(String message, Object... args) {
        logFormat2(message, args);
        // An explicit null array leaves the exception text as the raw template.
        throw new IllegalArgumentException(prefixMessage(formatMessage(message, args)));
    }

    /**
     * Reports the message and throws an IllegalStateException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalStateException Always thrown with the given message
     */
    public <T> T throwIllegalState(String message) {
        log(message);
        // Same order as throwIllegalArgument: report first, then throw with the prefixed text.
        throw new IllegalStateException(prefixMessage(message));
    }

    /**
     * Reports the message and throws an IllegalStateException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg     The argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalStateException Always thrown with the given message
     */
    public <T> T throwIllegalState(String message, Object arg) {
        logFormat(message, arg);
        throw new IllegalStateException(prefixMessage(formatMessage(message, arg)));
    }

    /**
     * Reports the message and throws an IllegalStateException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalStateException Always thrown with the given message
     */
    public <T> T throwIllegalState(String message, Object arg1, Object arg2) {
        logFormat(message, arg1, arg2);
        throw new IllegalStateException(prefixMessage(formatMessage(message, arg1, arg2)));
    }

    /**
     * Reports the message and throws an IllegalStateException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param arg3    The third argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalStateException Always thrown with the given message
     */
    public <T> T throwIllegalState(String message, Object arg1, Object arg2, Object arg3) {
        logFormat(message, arg1, arg2, arg3);
        throw new IllegalStateException(prefixMessage(formatMessage(message, arg1, arg2, arg3)));
    }

    /**
     * Reports the message and throws an IllegalStateException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param args    The arguments to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IllegalStateException Always thrown with the given message
     */
    public <T> T throwIllegalState(String message, Object... args) {
        logFormat2(message, args);
        throw new IllegalStateException(prefixMessage(formatMessage(message, args)));
    }

    /**
     * Reports the message and throws an IndexOutOfBoundsException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IndexOutOfBoundsException Always thrown with the given message
     */
    public <T> T throwIndexOutOfBounds(String message) {
        log(message);
        // Same order as the other throw methods. Only the exception type differs.
        throw new IndexOutOfBoundsException(prefixMessage(message));
    }

    /**
     * Reports the message and throws an IndexOutOfBoundsException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg     The argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IndexOutOfBoundsException Always thrown with the given message
     */
    public <T> T throwIndexOutOfBounds(String message, Object arg) {
        logFormat(message, arg);
        throw new IndexOutOfBoundsException(prefixMessage(formatMessage(message, arg)));
    }

    /**
     * Reports the message and throws an IndexOutOfBoundsException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IndexOutOfBoundsException Always thrown with the given message
     */
    public <T> T throwIndexOutOfBounds(String message, Object arg1, Object arg2) {
        logFormat(message, arg1, arg2);
        throw new IndexOutOfBoundsException(prefixMessage(formatMessage(message, arg1, arg2)));
    }

    /**
     * Reports the message and throws an IndexOutOfBoundsException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param arg3    The third argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IndexOutOfBoundsException Always thrown with the given message
     */
    public <T> T throwIndexOutOfBounds(String message, Object arg1, Object arg2, Object arg3) {
        logFormat(message, arg1, arg2, arg3);
        throw new IndexOutOfBoundsException(prefixMessage(formatMessage(message, arg1, arg2, arg3)));
    }

    /**
     * Reports the message and throws an IndexOutOfBoundsException whose message
     * is prefixed with the module name.
     *
     * @param message The message to report and throw
     * @param args    The arguments to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return This method never returns a value
     * @throws IndexOutOfBoundsException Always thrown with the given message
     */
    public <T> T throwIndexOutOfBounds(String message, Object... args) {
        logFormat2(message, args);
        throw new IndexOutOfBoundsException(prefixMessage(formatMessage(message, args)));
    }

    /**
     * Reports the message and throws the RuntimeException created by the
     * provided factory function from the module-prefixed message.
     *
     * @param message The message to report and throw
     * @param factory Function that creates the exception
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @param <E>     Type of RuntimeException to throw
     * @return This method never returns a value
     * @throws E Always thrown with the given message
     */
    public <T, E extends RuntimeException> T throwCustom(String message, Function<String, E> factory) {
        log(message);
        // The factory receives the already prefixed text. If it returns null, the throw statement
        // raises NullPointerException instead. If it throws, the report has already been made.
        throw factory.apply(prefixMessage(message));
    }

    /**
     * Reports the message and throws the RuntimeException created by the
     * provided factory function from the module-prefixed message.
     *
     * @param message The message to report and throw
     * @param arg     The argument to include in the message
     * @param factory Function that creates the exception
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @param <E>     Type of RuntimeException to throw
     * @return This method never returns a value
     * @throws E Always thrown with the given message
     */
    public <T, E extends RuntimeException> T throwCustom(String message, Object arg, Function<String, E> factory) {
        logFormat(message, arg);
        throw factory.apply(prefixMessage(formatMessage(message, arg)));
    }

    /**
     * Reports the message and throws the RuntimeException created by the
     * provided factory function from the module-prefixed message.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param factory Function that creates the exception
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @param <E>     Type of RuntimeException to throw
     * @return This method never returns a value
     * @throws E Always thrown with the given message
     */
    public <T, E extends RuntimeException> T throwCustom(String message, Object arg1, Object arg2, Function<String, E> factory) {
        logFormat(message, arg1, arg2);
        throw factory.apply(prefixMessage(formatMessage(message, arg1, arg2)));
    }

    /**
     * Reports the message and throws the RuntimeException created by the
     * provided factory function from the module-prefixed message.
     *
     * @param message The message to report and throw
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param arg3    The third argument to include in the message
     * @param factory Function that creates the exception
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @param <E>     Type of RuntimeException to throw
     * @return This method never returns a value
     * @throws E Always thrown with the given message
     */
    public <T, E extends RuntimeException> T throwCustom(String message, Object arg1, Object arg2, Object arg3, Function<String, E> factory) {
        logFormat(message, arg1, arg2, arg3);
        throw factory.apply(prefixMessage(formatMessage(message, arg1, arg2, arg3)));
    }

    /**
     * Reports the message and throws the RuntimeException created by the
     * provided factory function from the module-prefixed message.
     *
     * @param factory Function that creates the exception
     * @param message The message to report and throw
     * @param args    The arguments to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @param <E>     Type of RuntimeException to throw
     * @return This method never returns a value
     * @throws E Always thrown with the given message
     */
    public <T, E extends RuntimeException> T throwCustom(Function<String, E> factory, String message, Object... args) {
        // The factory comes first here because the varargs parameter must be last.
        logFormat2(message, args);
        throw factory.apply(prefixMessage(formatMessage(message, args)));
    }

    /**
     * Reports the message and returns null.
     *
     * @param message The message to report, which may include placeholders
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return Always returns null
     */
    public <T> T logNull(String message) {
        // The message is reported with no arguments. T is inferred from the call site, for example
        // "return logNull(...)" in a method returning String.
        log(message);
        return null;
    }

    /**
     * Reports the message and returns null.
     *
     * @param message The message to report, which may include placeholders
     * @param arg     The argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return Always returns null
     */
    public <T> T logNull(String message, Object arg) {
        logFormat(message, arg);
        return null;
    }

    /**
     * Reports the message and returns null.
     *
     * @param message The message to report, which may include placeholders
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return Always returns null
     */
    public <T> T logNull(String message, Object arg1, Object arg2) {
        logFormat(message, arg1, arg2);
        return null;
    }

    /**
     * Reports the message and returns null.
     *
     * @param message The message to report, which may include placeholders
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param arg3    The third argument to include in the message
     * @param <T>     Type of the return value (allows for convenient chaining)
     * @return Always returns null
     */
    public <T> T logNull(String message, Object arg1, Object arg2, Object arg3) {
        logFormat(message, arg1, arg2, arg3);
        return null;
    }

    /**
     * Reports the message and returns the specified value.
     *
     * @param message The message to report, which may include placeholders
     * @param value   The value to return
     * @param <T>     Type of the return value
     * @return Always returns the specified object
     */
    public <T> T logReturn(String message, T value) {
        // The value is returned unchanged, including null, after the report.
        log(message);
        return value;
    }

    /**
     * Reports the message and returns the specified value.
     *
     * @param message The message to report, which may include placeholders
     * @param arg     The argument to include in the message
     * @param value   The value to return
     * @param <T>     Type of the return value
     * @return Always returns the specified object
     */
    public <T> T logReturn(String message, Object arg, T value) {
        // With three arguments, the last one is always the returned value and never a message
        // argument. Two message arguments need the four-argument form.
        logFormat(message, arg);
        return value;
    }

    /**
     * Reports the message and returns the specified value.
     *
     * @param message The message to report, which may include placeholders
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param value   The value to return
     * @param <T>     Type of the return value
     * @return Always returns the specified object
     */
    public <T> T logReturn(String message, Object arg1, Object arg2, T value) {
        logFormat(message, arg1, arg2);
        return value;
    }

    /**
     * Reports the message and returns the specified value.
     *
     * @param message The message to report, which may include placeholders
     * @param arg1    The first argument to include in the message
     * @param arg2    The second argument to include in the message
     * @param arg3    The third argument to include in the message
     * @param value   The value to return
     * @param <T>     Type of the return value
     * @return Always returns the specified object
     */
    public <T> T logReturn(String message, Object arg1, Object arg2, Object arg3, T value) {
        logFormat(message, arg1, arg2, arg3);
        return value;
    }
}
