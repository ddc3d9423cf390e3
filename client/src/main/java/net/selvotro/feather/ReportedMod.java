/*
 * Immutable description of one mod: its id, version, name, dependency flag and optional jar path.
 * Lombok generates the accessors and equality.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

@Data
public final class ReportedMod {

    private final String id;
    private final String version;
    private final String name;
    private final boolean dependency;

    @Nullable
    private final Path jar;
}
