package net.selvotro.feather;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.jspecify.annotations.NonNull;

/**
 * A version string whose parts are compared by natural ordering.
 */
@Data
public final class FlexVersion implements Comparable<FlexVersion> {

    private final String raw;
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private final Lazy<List<NaturalOrder.Token>> parts;

    public FlexVersion(String raw) {
        this.raw = raw;
        this.parts = Lazy.of(() -> NaturalOrder.tokenize(raw));
    }

    /**
     * Compares this version to another, using {@link NaturalOrder natural ordering} of their parts.
     *
     * @param o the object to be compared.
     * @return a negative integer, zero, or positive integer as this object
     * is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(@NonNull FlexVersion o) {
        // Each side tokenizes its raw string on the first comparison.
        return NaturalOrder.compareLists(parts.get(), o.parts.get());
    }
}
