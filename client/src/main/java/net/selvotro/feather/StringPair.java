/*
 * An immutable pair of two strings, a name and a value, with equality based on their values. Two
 * pairs with the same name and value act as the same key in a map or set.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class StringPair {

    @NotNull
    private final String name;

    @NotNull
    private final String value;

    public StringPair(@NotNull String name, @NotNull String value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass means an instance of a subclass never equals a StringPair, even
        // when the strings match.
        if (o == null || getClass() != o.getClass()) return false;

        StringPair that = (StringPair) o;

        return name.equals(that.name) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs always have equal hash
        // codes.
        return Objects.hash(name, value);
    }
}
