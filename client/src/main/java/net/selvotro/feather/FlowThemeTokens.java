package net.selvotro.feather;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable set of theme tokens, built by {@link ThemeTokenBuilder} from a {@link ResolvedTheme}.
 */
public final class FlowThemeTokens {

    /** No tokens. */
    public static final FlowThemeTokens EMPTY = new FlowThemeTokens(Map.of());

    /** The token map, name -> value. */
    private final Map<String, String> tokens;

    /**
     * Package-private so callers route through
     * {@link #build(ResolvedTheme, Set, TextureMetadata, ThemeAssetSource)}.
     */
    FlowThemeTokens(Map<String, String> tokens) {
        // Map.copyOf makes an unmodifiable copy. It throws on null keys or values, and later
        // changes to the argument are not seen.
        this.tokens = Map.copyOf(tokens);
    }

    /**
     * Resolves the tokens from the resolved theme, its {@code differs} flags, the theme file
     * metadata and the asset sources.
     */
    public static FlowThemeTokens build(
        ResolvedTheme theme,
        Set<String> differs,
        TextureMetadata files,
        ThemeAssetSource sources) {
        return ThemeTokenBuilder.build(theme, differs, files, sources);
    }

    /**
     * Raw token lookup by name.
     *
     * @param name token name
     * @return the token value, or {@code null} when there is no such token
     */
    @Nullable
    public String getToken(String name) {
        return this.tokens.get(name);
    }

    public Map<String, String> asMap() {
        // The returned map is the unmodifiable internal copy, so callers cannot change the tokens
        // through it.
        return this.tokens;
    }

    public boolean isEmpty() {
        return this.tokens.isEmpty();
    }

    /**
     * Resolves file and texture identifiers to asset locations. {@link #EMPTY} resolves every
     * identifier to an empty string.
     */
    public interface ThemeAssetSource {

        String resolveFileUrl(String sha256);

        String resolveTexture(String textureId);

        ThemeAssetSource EMPTY = new ThemeAssetSource() {
            @Override
            public String resolveFileUrl(String sha256) {
                return "";
            }

            @Override
            public String resolveTexture(String textureId) {
                return "";
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode depend on the token map alone, which keeps them consistent with
        // each other.
        return other instanceof FlowThemeTokens && ((FlowThemeTokens) other).tokens.equals(this.tokens);
    }

    @Override
    public int hashCode() {
        return this.tokens.hashCode();
    }

    @Override
    public String toString() {
        return "FlowThemeTokens" + this.tokens;
    }
}
