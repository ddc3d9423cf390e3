package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A loaded stylesheet: an id, the stylesheets it imports, its own styles, and its tokens,
 * keyframes, errors and translation keys. Apply with {@link #apply(ConfigElement)}, which
 * includes all imports transitively.
 */
public final class Stylesheet {

    private final String id;
    private final List<Stylesheet> imports;
    private final List<StyleNode> ownStyles;
    private final List<StyleNode> allStyles;
    private final Map<String, String> tokens;
    private final Map<String, List<KeyFrame>> keyframes;
    private final List<String> errors;
    private final Set<String> translationKeys;

    Stylesheet(
        String id,
        List<Stylesheet> imports,
        List<StyleNode> ownStyles,
        Map<String, String> tokens,
        Map<String, List<KeyFrame>> keyframes,
        List<String> errors,
        Set<String> translationKeys
    ) {
        this.id = id;
        // These are copies, so later changes to the caller's collections don't reach this
        // stylesheet. List.copyOf and the other copyOf calls throw on null elements.
        this.imports = List.copyOf(imports);
        this.ownStyles = List.copyOf(ownStyles);

        // Must run after imports and ownStyles are set, because collectStyles reads both.
        List<StyleNode> all = new ArrayList<>();
        // Imports go first, depth-first, then each sheet's own styles. If A imports B and C and
        // both import D, the order is D, B, C, A.
        collectStyles(new HashSet<>(), all);
        this.allStyles = List.copyOf(all);

        this.tokens = Map.copyOf(tokens);
        this.keyframes = Map.copyOf(keyframes);
        this.errors = List.copyOf(errors);
        this.translationKeys = Set.copyOf(translationKeys);
    }

    private void collectStyles(Set<String> visited, List<StyleNode> out) {
        // Visits are tracked by id, so a different stylesheet with the same id is skipped as well.
        if (!visited.add(this.id)) {
            return; // diamond imports or an import cycle — add each stylesheet once
        }
        for (Stylesheet imported : imports) {
            imported.collectStyles(visited, out);
        }
        out.addAll(ownStyles);
    }

    /** Registers this stylesheet, with all its imports transitively, on the element. */
    public void apply(ConfigElement element) {
        // Each stylesheet's styles are added once, imports before importers.
        for (StyleNode style : allStyles) {
            element.addStyle(style);
        }
        UiLoader.trackSheet(this, element);
    }

    /**
     * Removes the same transitive set that apply adds, then stops tracking this sheet on the
     * element.
     */
    public void unapply(ConfigElement element) {
        for (StyleNode style : allStyles) {
            element.removeStyle(style);
        }

        UiLoader.untrackSheet(this, element);
    }

    @Override
    public String toString() {
        // The count includes the styles of all imports.
        return "FlowStylesheet{" + id + ", " + allStyles.size() + " styles}";
    }

    public String getId() {
        return id;
    }

    public List<Stylesheet> getImports() {
        return imports;
    }

    public List<StyleNode> getOwnStyles() {
        return ownStyles;
    }

    /** This stylesheet's styles plus every imported stylesheet's, transitively. */
    public List<StyleNode> getAllStyles() {
        return allStyles;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    public Map<String, List<KeyFrame>> getKeyframes() {
        return keyframes;
    }

    public List<String> getErrors() {
        return errors;
    }

    public Set<String> getTranslationKeys() {
        return translationKeys;
    }
}
