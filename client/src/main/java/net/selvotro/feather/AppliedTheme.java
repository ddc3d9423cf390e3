/*
 * Carries one applied theme's id, name, version, mode, resolved form, differing keys, tokens and
 * text scale; Lombok @Data adds the constructor, getters, equals and hashCode.
 */
package net.selvotro.feather;

import java.util.Set;

import lombok.Data;

/**
 * Immutable record representing an applied theme.
 */
@Data
public final class AppliedTheme {
    private final String themeId;
    private final String name;
    private final String version;
    private final String mode;
    private final ResolvedTheme resolved;
    private final Set<String> differs;
    private final FlowThemeTokens tokens;
    private final float textScale;
}
