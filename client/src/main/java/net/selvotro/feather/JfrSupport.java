/*
 * Exposes JDK Flight Recorder configurations, recordings and custom event types through reflection
 * alone, with every jdk.jfr class named only as a string for Class.forName, so a runtime without
 * JFR yields false, null or -1 results. isAvailable resolves the Configuration and Recording
 * members once, in that order, then asks FlightRecorder.isAvailable and caches the answer in
 * static fields. JfrConfiguration and JfrRecording wrap the reflected objects and unwrap
 * InvocationTargetException so callers see the underlying IOException, ParseException or
 * RuntimeException. JfrEventType builds event types at run time through EventFactory and resolves
 * its own members separately on first use.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class JfrSupport {

    private JfrSupport() {
    }

    /**
     * initialized flips before any lookup, so a failed lookup is never retried and available stays
     * false for the rest of the run.
     */
    private static boolean initialized = false;
    private static boolean available = false;
    private static Method isAvailableMethod;

    /**
     * Synchronized so concurrent first calls perform the reflective setup only once.
     */
    public static synchronized boolean isAvailable() {
        if (!initialized) {
            initialized = true;

            // The && fixes the order: JfrRecording.initReflection needs
            // JfrConfiguration.getConfigurationClass() for its constructor lookup, and when the
            // configuration lookup fails the recording one is not attempted.
            if (JfrConfiguration.initReflection() && JfrRecording.initReflection()) {
                if (checkAvailability()) {
                    available = true;
                }
            }
        }
        return available;
    }

    private static boolean checkAvailability() {
        try {
            // FlightRecorder.isAvailable is static, hence the null receiver; a missing class or
            // method, or a failing call, counts as unavailable.
            Class<?> flightRecorderClass = Class.forName("jdk.jfr.FlightRecorder");
            isAvailableMethod = JfrSupport.findMethod(flightRecorderClass, "isAvailable");
            return (Boolean) isAvailableMethod.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException ignored) {
            return false;
        }
    }

    /**
     * Wraps a jdk.jfr.Configuration held as Object. Its static Method fields stay null until
     * initReflection succeeds, so parse, getNamed and getDefault belong after isAvailable has
     * returned true.
     */
    static final class JfrConfiguration {

        private static Class<?> configurationClass;
        private static Method createMethod;
        private static Method getConfigurationMethod;

        private final Object configuration;

        private JfrConfiguration(final Object configuration) {
            this.configuration = configuration;
        }

        Object getConfiguration() {
            return configuration;
        }

        static Class<?> getConfigurationClass() {
            return configurationClass;
        }

        /**
         * Calls Configuration.create(Reader). An IOException or ParseException thrown by the
         * target is rethrown unwrapped; an access failure or any other cause is dropped and null
         * is returned, so callers must handle null.
         */
        static JfrConfiguration parse(final Reader reader) throws IOException, ParseException {
            try {
                return new JfrConfiguration(createMethod.invoke(null, reader));
            } catch (IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof ParseException) {
                    throw (ParseException) cause;
                }
            }
            return null;
        }

        /**
         * Same unwrapping as parse, for Configuration.getConfiguration(name); getDefault passes
         * "default".
         */
        static JfrConfiguration getNamed(final String name) throws IOException, ParseException {
            try {
                return new JfrConfiguration(getConfigurationMethod.invoke(null, name));
            } catch (IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof ParseException) {
                    throw (ParseException) cause;
                }
            }
            return null;
        }

        static JfrConfiguration getDefault() throws IOException, ParseException {
            return getNamed("default");
        }

        static boolean initReflection() {
            try {
                configurationClass = Class.forName("jdk.jfr.Configuration");
                // findMethod uses getDeclaredMethod, so these members must be declared on
                // Configuration itself; a NoSuchMethodException makes initReflection return false,
                // which isAvailable reports as false.
                createMethod = JfrSupport.findMethod(configurationClass, "create", Reader.class);
                getConfigurationMethod = JfrSupport.findMethod(configurationClass, "getConfiguration", String.class);
                return true;
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {
                return false;
            }
        }
    }

    /**
     * Wraps a jdk.jfr.Recording; each instance method forwards to the reflected method on that
     * object. On failure getId returns -1, stop returns false and close swallows everything, while
     * the others rethrow a RuntimeException cause, and setDestination also an IOException cause,
     * dropping access errors and other causes.
     */
    static final class JfrRecording {

        private static Constructor<?> recordingConstructor;
        private static Method getIdMethod;
        private static Method setDestinationMethod;
        private static Method setMaxSizeMethod;
        private static Method startMethod;
        private static Method stopMethod;
        private static Method closeMethod;

        private final Object recording;

        private JfrRecording(final Object recording) {
            this.recording = recording;
        }

        long getId() {
            try {
                return (Long) getIdMethod.invoke(this.recording);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
            }
            return -1L;
        }

        void setDestination(final Path path) throws IOException {
            try {
                setDestinationMethod.invoke(this.recording, path);
            } catch (IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
        }

        void setMaxSize(final long maxSizeBytes) {
            try {
                setMaxSizeMethod.invoke(this.recording, maxSizeBytes);
            } catch (IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
        }

        void start() {
            try {
                startMethod.invoke(this.recording);
            } catch (IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
        }

        /**
         * Returns the Boolean from Recording.stop; false also results when the call fails with an
         * access error or a checked cause.
         */
        boolean stop() {
            try {
                return (Boolean) stopMethod.invoke(this.recording);
            } catch (IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
            return false;
        }

        void close() {
            try {
                closeMethod.invoke(this.recording);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
            }
        }

        /**
         * Passes the wrapped Configuration to the Recording(Configuration) constructor. Returns
         * null when instantiation or access fails or the target throws a checked exception; a
         * RuntimeException from the constructor propagates.
         */
        static JfrRecording create(final JfrConfiguration configuration) {
            try {
                return new JfrRecording(JfrRecording.recordingConstructor.newInstance(configuration.getConfiguration()));
            } catch (InstantiationException | IllegalAccessException ignored) {
            } catch (final InvocationTargetException exception) {
                final Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
            return null;
        }

        static boolean initReflection() {
            try {
                final Class<?> recordingClass = Class.forName("jdk.jfr.Recording");
                // Must follow JfrConfiguration.initReflection, since before that
                // getConfigurationClass() is still null.
                recordingConstructor = JfrSupport.findConstructor(recordingClass, JfrConfiguration.getConfigurationClass());
                getIdMethod = JfrSupport.findMethod(recordingClass, "getId");
                setDestinationMethod = JfrSupport.findMethod(recordingClass, "setDestination", Path.class);
                setMaxSizeMethod = JfrSupport.findMethod(recordingClass, "setMaxSize", long.class);
                startMethod = JfrSupport.findMethod(recordingClass, "start");
                stopMethod = JfrSupport.findMethod(recordingClass, "stop");
                closeMethod = JfrSupport.findMethod(recordingClass, "close");
                return true;
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {
                return false;
            }
        }
    }

    /**
     * Defines a custom event type at run time and writes events of it. create returns null instead
     * of throwing when JFR is unavailable, when the EventFactory members cannot be resolved, or
     * when any reflective or runtime error occurs, so callers need a null check before write.
     */
    public static final class JfrEventType {

        /**
         * reflectionInitializing flips on the first initializeEventTypes call, so resolution is
         * attempted once; reflectionAvailable becomes true only if every lookup succeeded.
         */
        private static boolean reflectionInitializing = false;
        private static boolean reflectionAvailable = false;

        private static Class<?> nameAnnotationClass;
        private static Class<?> labelAnnotationClass;
        private static Class<?> descriptionAnnotationClass;
        private static Class<?> categoryAnnotationClass;
        private static Class<?> stackTraceAnnotationClass;
        private static Constructor<?> annotationElementConstructor;
        private static Constructor<?> valueDescriptorConstructor;
        private static Method createFactoryMethod;
        private static Method newEventMethod;
        private static Method setEventMethod;
        private static Method commitMethod;

        private final Object eventFactory;

        private JfrEventType(final Object eventFactory) {
            this.eventFactory = eventFactory;
        }

        @Nullable
        public static JfrEventType create(final String name, final String label, final String description, final String category, final JfrEventField... fields) {
            if (!JfrSupport.isAvailable()) {
                return null;
            }

            if (initializeEventTypes()) {
                try {
                    final List<Object> annotations = new ArrayList<>();
                    // Each annotation is an AnnotationElement(type, value); Category takes a
                    // one-element String array, and StackTrace is given false so events of this
                    // type record no stack trace.
                    annotations.add(createAnnotation(nameAnnotationClass, name));
                    annotations.add(createAnnotation(labelAnnotationClass, label));
                    annotations.add(createAnnotation(descriptionAnnotationClass, description));
                    annotations.add(createAnnotation(categoryAnnotationClass, new String[]{category}));
                    annotations.add(createAnnotation(stackTraceAnnotationClass, false));

                    final List<Object> descriptors = new ArrayList<>();
                    // Each field becomes a ValueDescriptor(type, name, [Label]); the order of
                    // fields fixes the index each value takes in write.
                    for (final JfrEventField field : fields) {
                        descriptors.add(valueDescriptorConstructor.newInstance(field.getType(), field.getName(),
                                Collections.singletonList(createAnnotation(labelAnnotationClass, field.getLabel()))));
                    }

                    return new JfrEventType(createFactoryMethod.invoke(null, annotations, descriptors));
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return null;
        }

        /**
         * Creates one event, sets values by position, so values[0] goes to the first field given
         * to create, and commits it. Access errors and exceptions thrown inside the called methods
         * are swallowed, so such a write is lost without an error.
         */
        public void write(final Object... values) {
            try {
                final Object event = newEventMethod.invoke(this.eventFactory);
                for (int i = 0; i < values.length; i++) {
                    setEventMethod.invoke(event, i, values[i]);
                }
                commitMethod.invoke(event);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
            }
        }

        private static Object createAnnotation(final Class<?> annotationType, final Object value) throws ReflectiveOperationException {
            return annotationElementConstructor.newInstance(annotationType, value);
        }

        /**
         * Synchronized on JfrEventType's class, a separate lock from isAvailable. The first
         * missing class or member leaves reflectionAvailable false, even though earlier static
         * fields may already be assigned.
         */
        private static synchronized boolean initializeEventTypes() {
            if (!reflectionInitializing) {
                reflectionInitializing = true;
                try {
                    final Class<?> eventFactoryClass = Class.forName("jdk.jfr.EventFactory");
                    final Class<?> annotationElementClass = Class.forName("jdk.jfr.AnnotationElement");
                    final Class<?> valueDescriptorClass = Class.forName("jdk.jfr.ValueDescriptor");
                    final Class<?> eventClass = Class.forName("jdk.jfr.Event");

                    nameAnnotationClass = Class.forName("jdk.jfr.Name");
                    labelAnnotationClass = Class.forName("jdk.jfr.Label");
                    descriptionAnnotationClass = Class.forName("jdk.jfr.Description");
                    categoryAnnotationClass = Class.forName("jdk.jfr.Category");
                    stackTraceAnnotationClass = Class.forName("jdk.jfr.StackTrace");
                    // Both constructors are looked up via findConstructor, so only public ones
                    // with exactly these parameter types qualify.
                    annotationElementConstructor = JfrSupport.findConstructor(annotationElementClass, Class.class, Object.class);
                    valueDescriptorConstructor = JfrSupport.findConstructor(valueDescriptorClass, Class.class, String.class, List.class);
                    createFactoryMethod = JfrSupport.findMethod(eventFactoryClass, "create", List.class, List.class);
                    newEventMethod = JfrSupport.findMethod(eventFactoryClass, "newEvent");
                    setEventMethod = JfrSupport.findMethod(eventClass, "set", int.class, Object.class);
                    commitMethod = JfrSupport.findMethod(eventClass, "commit");
                    reflectionAvailable = true;
                } catch (ClassNotFoundException | NoSuchMethodException ignored) {
                }
            }
            return reflectionAvailable;
        }
    }

    /**
     * Immutable description of one event value: its Java type, field name and label, consumed by
     * JfrEventType.create. equals and hashCode cover all three fields and accept nulls.
     */
    public static final class JfrEventField {
        private final Class<?> type;
        private final String name;
        private final String label;

        public JfrEventField(final Class<?> type, final String name, final String label) {
            this.type = type;
            this.name = name;
            this.label = label;
        }

        public Class<?> getType() {
            return this.type;
        }

        public String getName() {
            return this.name;
        }

        public String getLabel() {
            return this.label;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof JfrEventField)) return false;
            final JfrEventField other = (JfrEventField) o;
            final Object this$type = this.getType();
            final Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            final Object this$label = this.getLabel();
            final Object other$label = other.getLabel();
            if (this$label == null ? other$label != null : !this$label.equals(other$label)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the three hashes with multiplier 59 and 43 for a null; all-null fields give
            // ((1 × 59 + 43) × 59 + 43) × 59 + 43 = 357642.
            final int PRIME = 59;
            int result = 1;
            final Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $label = this.getLabel();
            result = result * PRIME + ($label == null ? 43 : $label.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "JfrSupport.EventField(type=" + this.getType() + ", name=" + this.getName() + ", label=" + this.getLabel() + ")";
        }
    }

    /**
     * Uses getConstructor, so only public constructors are found; setAccessible(true) then
     * suppresses the language access check on each call.
     */
    static <T> Constructor<T> findConstructor(final Class<T> clazz, final Class<?>... parameterTypes) throws NoSuchMethodException {
        final Constructor<T> constructor = clazz.getConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor;
    }

    /**
     * Uses getDeclaredMethod, so only methods declared directly on clazz are found, non-public
     * ones included but inherited ones not; setAccessible(true) lets non-public ones be invoked.
     */
    static Method findMethod(final Class<?> clazz, final String name, final Class<?>... parameterTypes) throws NoSuchMethodException {
        final Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

}
