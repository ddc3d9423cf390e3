/*
 * Wraps a class_7591 value as a Countable: count() forwards to the wrapped value's comp_899(), and
 * equality, hashing and toString all depend only on the wrapped value.
 */
package net.selvotro.feather;

import net.minecraft.class_7591;

public final class ChatMessageTag implements Countable {
    private final class_7591 tag;

    @Override
    public int count() {
        return tag.comp_899();
    }

    public ChatMessageTag(class_7591 tag) {
        this.tag = tag;
    }

    /**
     * @return The internal tag
     */
    public class_7591 getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChatMessageTag other)) {
            return false;
        }
        Object thisTag = getTag();
        Object otherTag = other.getTag();
        if (thisTag == null ? otherTag != null : !thisTag.equals(otherTag)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object value = getTag();
        // A null tag hashes to 1 * 59 + 43 = 102; otherwise the result is 59 plus the tag's own
        // hash.
        result = result * 59 + (value == null ? 43 : value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FChatMessageTag(tag=" + getTag() + ")";
    }
}
