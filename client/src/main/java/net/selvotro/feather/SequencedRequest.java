/*
 * Pairs a class_4270 value with an id from a static counter: the first create gets 0, the next
 * gets 1.
 */
package net.selvotro.feather;

import net.minecraft.class_4267;

public class SequencedRequest {
    private static long nextId = 0L;

    public class_4267.class_4270 type;
    public long id;

    private SequencedRequest(class_4267.class_4270 type, long id) {
        this.type = type;
        this.id = id;
    }

    public static SequencedRequest create(class_4267.class_4270 entry) {
        return new SequencedRequest(entry, nextId++);
    }
}
