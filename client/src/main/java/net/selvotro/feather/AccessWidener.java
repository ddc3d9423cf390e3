/*
 * Parses a whitespace-separated text format of class, method and field access rules into per-owner
 * tables, then answers lookups that rewrite access flag ints. read consumes the whole stream once:
 * it checks the header, records each rule line into a ClassAccess keyed by owner, and then makes
 * method and field entries with equal flags share one object. forClass, forMethod and forField
 * return the stored entry as an AccessModifier, or IDENTITY when nothing matches, so callers can
 * call apply on the result without a null check.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;
import lombok.Data;
import lombok.Value;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AccessWidener {

    /**
     * Splits on runs of whitespace, so tabs and repeated spaces between tokens are accepted.
     */
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    /**
     * Keyed by the owner name exactly as written in the file, so lookups must pass the same form
     * of the name.
     */
    private final Map<String, ClassAccess> classes = new HashMap<>();

    public static AccessWidener read(InputStream stream) throws IOException {
        try (InputStreamReader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            try (BufferedReader reader = new BufferedReader(in)) {
                // The header must have accessWidener and v2 as its first two tokens; any further
                // tokens on that line are ignored.
                String[] firstLine = WHITESPACE.split(reader.readLine());
                Preconditions.checkState("accessWidener".equals(firstLine[0]));
                Preconditions.checkState("v2".equals(firstLine[1]), "version != 2");

                AccessWidener aw = new AccessWidener();
                // Rule lines are applied in file order and flags only ever switch on, so a
                // repeated rule, or two operations for one target on separate lines, gives the
                // same result as one combined entry.
                reader.lines().forEachOrdered(line -> {
                    line = line.trim();
                    if (line.isEmpty()) {
                        return;
                    }

                    if (line.startsWith("#")) {
                        return;
                    }

                    // Tokens are operation, kind, owner and, for members, name and descriptor; a
                    // class line ignores anything past the third token and a member line anything
                    // past the fifth.
                    String[] split = WHITESPACE.split(line);

                    Preconditions.checkState(split.length >= 3, "line have less than 3 elements");

                    String operation = split[0];
                    String kind = split[1];
                    String owner = split[2];

                    // The owner entry is created before the kind is checked, so a class named only
                    // by member rules still gets a ClassAccess with both flags false, whose apply
                    // leaves access unchanged.
                    ClassAccess clazz = aw.classes.computeIfAbsent(owner, s -> new ClassAccess());
                    switch (kind) {
                        case "class" -> {
                            switch (operation) {
                                case "accessible" -> clazz.accessible = true;
                                case "extendable" -> clazz.extendable = true;
                                default -> fail("class operation", operation);
                            }

                        }
                        case "method" -> {
                            // Key.parse needs the name and descriptor at tokens four and five and
                            // throws IllegalStateException on a shorter line.
                            MethodAccess method = clazz.methods.computeIfAbsent(
                                    Key.parse(split),
                                    k -> new MethodAccess());
                            switch (operation) {
                                case "accessible" -> method.accessible = true;
                                case "extendable" -> method.extendable = true;
                                default -> fail("method operation", operation);
                            }
                        }
                        case "field" -> {
                            FieldAccess field = clazz.fields.computeIfAbsent(
                                    Key.parse(split),
                                    k -> new FieldAccess());
                            switch (operation) {
                                case "accessible" -> field.accessible = true;
                                case "mutable" -> field.mutable = true;
                                default -> fail("field operation", operation);
                            }
                        }
                        default -> fail("kind", kind);
                    }
                });

                // dedup method and field modifiers
                Map<MethodAccess, MethodAccess> internedMethods = new HashMap<>();
                Map<FieldAccess, FieldAccess> internedFields = new HashMap<>();

                // Interning runs only after every line is parsed: MethodAccess and FieldAccess
                // compare by their flags, so merging earlier would let a later rule setting a flag
                // on one member change every member sharing that object. Afterwards each flag
                // combination has one shared instance, for example all accessible-only methods
                // point to the same MethodAccess.
                for (ClassAccess classes : aw.classes.values()) {
                    for (Map.Entry<Key, MethodAccess> method : classes.methods.entrySet()) {
                        // computeIfAbsent with m -> m keeps the first object seen for each equal
                        // value and puts that object into every later entry that equals it.
                        method.setValue(internedMethods.computeIfAbsent(method.getValue(), m -> m));
                    }

                    for (Map.Entry<Key, FieldAccess> field : classes.fields.entrySet()) {
                        field.setValue(internedFields.computeIfAbsent(field.getValue(), f -> f));
                    }
                }

                return aw;
            }
        }
    }

    public AccessModifier forClass(String name) {
        if (classes.containsKey(name)) {
            return classes.get(name);
        }

        return AccessModifier.IDENTITY;
    }

    /**
     * A fresh Key matches the stored one because Key is a value type compared by name and
     * descriptor, so the same method name with a different descriptor falls through to IDENTITY.
     */
    public AccessModifier forMethod(String owner, String name, String desc) {
        if (classes.containsKey(owner)) {
            Key key = new Key(name, desc);
            ClassAccess clazz = classes.get(owner);
            if (clazz.methods.containsKey(key)) {
                return clazz.methods.get(key);
            }
        }

        return AccessModifier.IDENTITY;
    }

    public AccessModifier forField(String owner, String name, String desc) {
        if (classes.containsKey(owner)) {
            Key key = new Key(name, desc);
            ClassAccess clazz = classes.get(owner);
            if (clazz.fields.containsKey(key)) {
                return clazz.fields.get(key);
            }
        }

        return AccessModifier.IDENTITY;
    }

    /**
     * For example an operation of widen on a class line throws unknown class operation widen,
     * which ends read.
     */
    private static void fail(String type, String value) {
        throw new IllegalStateException("unknown " + type + " " + value);
    }

    @Value
    static class Key {

        static Key parse(String[] line) {
            Preconditions.checkState(line.length >= 5, "line has less than 5 element");
            return new Key(line[3], line[4]);
        }

        String name;
        String desc;
    }

    public interface AccessModifier {

        /**
         * Returns the input flags untouched and is used whenever no rule matches.
         */
        AccessModifier IDENTITY = (access, targetName, ownerAccess) -> access;

        /**
         * access is the target's flags, targetName its name and ownerAccess the owning class's
         * flags; the return value is the flags to use instead.
         */
        int apply(int access, String targetName, int ownerAccess);
    }

    static class ClassAccess implements AccessModifier {

        boolean accessible;
        boolean extendable;

        final Map<Key, MethodAccess> methods = new HashMap<>();
        final Map<Key, FieldAccess> fields = new HashMap<>();

        @Override
        public int apply(int access, String name, int ownerAccess) {
            // Extendable clears final before making the class public, while accessible only makes
            // it public; with both set, toPublic runs a second time on the already widened value.
            if (extendable) {
                access = AccessFlags.toPublic(AccessFlags.clearFinal(access));
            }

            if (accessible) {
                access = AccessFlags.toPublic(access);
            }

            return access;
        }
    }

    @Data
    static class MethodAccess implements AccessModifier {

        boolean accessible;
        boolean extendable;

        @Override
        public int apply(int access, String name, int ownerAccess) {
            // Extendable takes this branch whatever accessible is: final is cleared, then
            // accessible chooses toPublic and extendable alone uses widenAccess. Only the
            // accessible-only path passes name and ownerAccess through adjustAccessFlags before
            // toPublic.
            if (extendable) {
                access = AccessFlags.clearFinal(access);
                if (accessible) {
                    return AccessFlags.toPublic(access);
                } else {
                    return AccessFlags.widenAccess(access);
                }
            }

            if (accessible) {
                return AccessFlags.toPublic(AccessFlags.adjustAccessFlags(access, name, ownerAccess));
            }

            return access;
        }
    }

    @Data
    static class FieldAccess implements AccessModifier {

        boolean accessible;
        boolean mutable;

        @Override
        public int apply(int access, String targetName, int ownerAccess) {
            // Accessible is applied before the mutable check, so a static field of an interface
            // can still be made public while it keeps final.
            if (accessible) {
                access = AccessFlags.toPublic(access);
            }

            if (mutable) {
                // Static fields of interfaces (0x200 = interface, 8 = static) stay final
                if ((ownerAccess & 0x200) != 0
                        && (access & 8) != 0) {
                    return access;
                }
                access = AccessFlags.clearFinal(access);
            }

            return access;
        }
    }
}
