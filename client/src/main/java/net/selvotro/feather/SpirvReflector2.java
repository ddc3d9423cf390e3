/*
 * Parses a little-endian SPIR-V binary in two passes to map declaration names to resource slots.
 * The first pass walks every instruction once and records, keyed by id, names,
 * Binding/Location/Block/BuiltIn decorations, array element types, sampled-image types, pointer
 * pointees and each variable's type and storage class. The second pass resolves each variable
 * through its pointer and any nested arrays to a base type and files it as a sampler, a uniform
 * block or a vertex input. The caller's maps are filled in place.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the sampler, uniform-buffer and vertex-input bindings of a compiled SPIR-V module.
 */
final class SpirvReflector2 {

    /**
     * Only this little-endian form of the SPIR-V magic word is accepted; a big-endian module reads
     * byte-swapped and is rejected.
     */
    private static final int MAGIC_NUMBER = 0x07230203;
    /**
     * Instructions start right after these header words.
     */
    private static final int HEADER_WORD_COUNT = 5;

    private static final int OP_TYPE_SAMPLED_IMAGE = 27;
    private static final int OP_TYPE_ARRAY = 28;
    private static final int OP_TYPE_RUNTIME_ARRAY = 29;
    private static final int OP_TYPE_POINTER = 32;
    private static final int OP_VARIABLE = 59;
    private static final int OP_DECORATE = 71;

    private static final int DECORATION_BLOCK = 2;
    private static final int DECORATION_BUILTIN = 11;
    private static final int DECORATION_LOCATION = 30;
    private static final int DECORATION_BINDING = 33;

    private static final int STORAGE_UNIFORM_CONSTANT = 0;
    private static final int STORAGE_INPUT = 1;
    private static final int STORAGE_UNIFORM = 2;

    private SpirvReflector2() {
    }

    /**
     * Collects, by declaration name, the binding each sampler and uniform block has and,
     * when {@code vertexInputs} is given, the location each vertex input has.
     */
    static void reflect(
            ByteBuffer spirv,
            Map<String, Integer> samplers,
            Map<String, Integer> ubos,
            @Nullable Map<String, Integer> vertexInputs
    ) {
        // duplicate gives an independent view, so changing byte order and reading do not move the
        // caller's buffer; indices count from the buffer's current position.
        IntBuffer words = spirv.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        if (words.remaining() < HEADER_WORD_COUNT || words.get(0) != MAGIC_NUMBER) {
            throw new IllegalArgumentException("not a little-endian SPIR-V module");
        }

        Int2ObjectOpenHashMap<String> names = new Int2ObjectOpenHashMap<>();
        Int2IntOpenHashMap bindings = new Int2IntOpenHashMap();
        Int2IntOpenHashMap locations = new Int2IntOpenHashMap();
        IntOpenHashSet blocks = new IntOpenHashSet();
        IntOpenHashSet builtins = new IntOpenHashSet(); // gl_Position, gl_PerVertex, ...
        IntOpenHashSet sampledImageTypes = new IntOpenHashSet();
        Int2IntOpenHashMap elementTypes = new Int2IntOpenHashMap(); // array/runtime-array -> element
        Int2IntOpenHashMap pointees = new Int2IntOpenHashMap();    // pointer -> pointee
        Int2IntOpenHashMap variableTypes = new Int2IntOpenHashMap();
        Int2IntOpenHashMap variableStorage = new Int2IntOpenHashMap();

        int end = words.remaining();
        // An instruction's first word holds its word count in the high 16 bits and its opcode in
        // the low 16; the loop advances by that count.
        for (int i = HEADER_WORD_COUNT; i < end; i += words.get(i) >>> 16) {
            int first = words.get(i);
            int count = first >>> 16;
            int op = first & 0xFFFF;
            // A zero count would never advance the loop and a count past the end would read beyond
            // the module, so both are rejected.
            if (count == 0 || i + count > end) {
                throw new IllegalArgumentException("malformed SPIR-V instruction at word " + i);
            }

            switch (op) {
                // Opcode 5 is handled as a naming instruction: word 1 is the target id and the
                // remaining words its packed string. A later name for the same id replaces the
                // earlier one.
                case 5 -> names.put(words.get(i + 1), readString(words, i + 2, i + count));
                // Operands are target id, decoration kind and, for Binding and Location, the
                // literal value.
                case OP_DECORATE -> {
                    int target = words.get(i + 1);
                    int decoration = words.get(i + 2);
                    if (decoration == DECORATION_BINDING) {
                        bindings.put(target, words.get(i + 3));
                    } else if (decoration == DECORATION_LOCATION) {
                        locations.put(target, words.get(i + 3));
                    } else if (decoration == DECORATION_BLOCK) {
                        blocks.add(target);
                    } else if (decoration == DECORATION_BUILTIN) {
                        builtins.add(target);
                    }
                }
                case OP_TYPE_ARRAY, OP_TYPE_RUNTIME_ARRAY -> elementTypes.put(words.get(i + 1), words.get(i + 2));
                case OP_TYPE_SAMPLED_IMAGE -> sampledImageTypes.add(words.get(i + 1));
                // Word 1 is the pointer type id and word 3 its pointee; the storage class in word
                // 2 is skipped because each variable carries its own.
                case OP_TYPE_POINTER -> pointees.put(words.get(i + 1), words.get(i + 3));
                case OP_VARIABLE -> {
                    // Word 1 is the variable's pointer type, word 2 its id and word 3 its storage
                    // class.
                    variableTypes.put(words.get(i + 2), words.get(i + 1));
                    variableStorage.put(words.get(i + 2), words.get(i + 3));
                }
                default -> {
                }
            }
        }

        // Hash iteration order is unspecified, so if two variables map to the same name, which
        // value ends up in the output is not fixed.
        for (Int2IntMap.Entry entry : variableStorage.int2IntEntrySet()) {
            int variable = entry.getIntKey();
            int storage = entry.getIntValue();

            // Follow the variable's pointer type and any array types to the underlying type.
            int type = pointees.getOrDefault(variableTypes.get(variable), -1);
            // Unwraps nested arrays, so an array of samplers or blocks is reported like a single
            // one. A missing pointer gives -1, which is in none of the type sets.
            while (elementTypes.containsKey(type)) {
                type = elementTypes.get(type);
            }
            String name = names.get(variable);
            if (storage == STORAGE_UNIFORM_CONSTANT && sampledImageTypes.contains(type)) {
                if (name != null && !name.isEmpty()) {
                    // Without a Binding decoration, bindings.get returns the map's default value,
                    // 0.
                    samplers.put(name, bindings.get(variable));
                }
            } else if (storage == STORAGE_UNIFORM && blocks.contains(type)) {
                // Registered under both the instance name and the block type name, so either can
                // be looked up; an unnamed instance is still reachable through its type name.
                int binding = bindings.get(variable);
                String typeName = names.get(type);
                if (name != null && !name.isEmpty()) {
                    ubos.put(name, binding);
                }
                if (typeName != null && !typeName.isEmpty()) {
                    ubos.put(typeName, binding);
                }
            } else if (storage == STORAGE_INPUT && vertexInputs != null && !builtins.contains(variable)
                    && locations.containsKey(variable)
                    && name != null && !name.isEmpty()) {
                // Built-in inputs are skipped even when they also carry a Location; any other
                // named Input-storage variable with a Location qualifies.
                vertexInputs.put(name, locations.get(variable));
            }
        }
    }

    /**
     * Reads the NUL-terminated string packed little-endian into the words from {@code from}
     * up to {@code to}.
     */
    private static String readString(IntBuffer words, int from, int to) {
        // Each word holds up to four bytes, lowest first; the array fits them all and length
        // counts bytes kept. Example: a word 0x00006261 yields 0x61 and 0x62, then stops at the
        // zero byte.
        byte[] bytes = new byte[(to - from) * 4];
        int length = 0;
        for (int w = from; w < to; w++) {
            int word = words.get(w);
            for (int b = 0; b < 4; b++) {
                byte c = (byte) (word >>> (b * 8));
                if (c == 0) {
                    return new String(bytes, 0, length, StandardCharsets.UTF_8);
                }
                bytes[length++] = c;
            }
        }
        // Reached when no zero byte appears before to, so the whole range becomes the string.
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
