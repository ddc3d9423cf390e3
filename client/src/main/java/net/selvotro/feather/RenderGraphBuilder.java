/*
 * Builds a render graph by extending ResourceLoader with name lookups, pass creation, the current
 * phase and texture descriptions.
 */
package net.selvotro.feather;

public interface RenderGraphBuilder extends ResourceLoader {
    RenderPhase getPhase();

    ThemeDataProvider getDefaultPass();

    RenderPassBuilder findResource(String name);

    PassBuilder createPass(String name);

    TextureDesc describe(TextureHandle handle);
}
