/*
 * Immutable record of a cleanup action, a name and an optional Throwable; Lombok generates its
 * constructor, getters, equals and toString.
 */
package net.selvotro.feather;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

@Data
public final class ResourceLeakInfo {

    private final Runnable cleanup;
    private final String name;
    @Nullable
    private final Throwable stackTrace;

}
