/*
 * Groups the callbacks for item rendering: an Analyzer maps a stack to an Analysis (shape key plus
 * flag), and a Renderer2 draws an entry using an atlas page and a backend.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public final class RenderTypes {
    private RenderTypes() {
    }

    @FunctionalInterface
    public interface Analyzer {
        Analysis analyze(class_1799 stack);
    }

    public record Analysis(ModelIdentityKey shape, boolean flagged) {
        public static final Analysis EMPTY = new Analysis(ModelIdentityKey.EMPTY, false);
    }

    @FunctionalInterface
    public interface Renderer2 {
        void render(ItemEntry entry, AtlasPage texture, RenderBackend backend);
    }
}
