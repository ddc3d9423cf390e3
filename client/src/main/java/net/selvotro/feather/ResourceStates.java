/*
 * Shared, read-only sets of TextureUsage flags; each is an EnumSet wrapped as unmodifiable, so any
 * attempt to add or remove throws UnsupportedOperationException.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Unmodifiable;

/**
 * Utility class providing constants to describe various sets of resource states.
 */
public final class ResourceStates {
    /**
     * Private constructor blocks instantiation; the class holds only constants.
     */
    private ResourceStates() {
    }

    public static final @Unmodifiable Set<TextureUsage> renderTargetShaderResource = Collections.unmodifiableSet(EnumSet.of(TextureUsage.RENDER_TARGET, TextureUsage.SHADER_RESOURCE));
    public static final @Unmodifiable Set<TextureUsage> renderTargetSampled = Collections.unmodifiableSet(EnumSet.of(TextureUsage.RENDER_TARGET, TextureUsage.SHADER_RESOURCE));
    public static final @Unmodifiable Set<TextureUsage> transferDstSampled = Collections.unmodifiableSet(EnumSet.of(TextureUsage.TRANSFER_DST, TextureUsage.SHADER_RESOURCE, TextureUsage.READ_ONLY));
    public static final @Unmodifiable Set<TextureUsage> uavShaderResource = Collections.unmodifiableSet(EnumSet.of(TextureUsage.UAV, TextureUsage.SHADER_RESOURCE));
    /**
     * An empty set for callers that need no states; it cannot be modified either.
     */
    public static final @Unmodifiable Set<TextureUsage> noStates = Collections.emptySet();
}
