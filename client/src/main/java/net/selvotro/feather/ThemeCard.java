package net.selvotro.feather;

import java.util.List;

/**
 * One theme as the picker shows it: identity ({@code ref}), display {@code name}, the palette
 * {@code swatches}, provenance {@code source}, whether it is {@code editable}, and its content
 * {@code version}.
 */
@lombok.Value
public class ThemeCard {

    String ref;
    String name;
    List<Integer> swatches;
    String source;
    boolean editable;
    long version;
}
