/*
 * An InputScreen tied to a JsBridge search field: releasing input capture clears the field's query
 * before the parent releases, and method_25410 stores the client in field_22787 before the parent
 * runs.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class SearchScreen extends InputScreen {

    private final JsBridge searchField;

    public SearchScreen(@NotNull WebScreen webScreen, @NotNull BrowserRenderHandler renderHandler, JsBridge searchField) {
        super(webScreen, renderHandler);
        this.searchField = searchField;
    }

    @Override
    protected void releaseCapture() {
        searchField.setQuery("");
        super.releaseCapture();
    }

    @Override
    public void method_25410(@NotNull class_310 client, int width, int height) {
        field_22787 = client;
        super.method_25410(client, width, height);
    }
}
