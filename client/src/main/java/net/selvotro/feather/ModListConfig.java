/*
 * Gson-mapped mod list preferences: compact and favourites toggles, lists of favourite and
 * rendered module types, and a preview toggle with an image string. The constructor takes
 * primitives, so an object built here starts with non-null flags. The fields are boxed, though, so
 * a deserialised object can hold null, and getters return values as they are.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModListConfig {
    @SerializedName("compact")
    private Boolean compact;
    @SerializedName("favorites")
    private Boolean favorites;
    @SerializedName("favoriteMods")
    private List<ModuleType> favoriteMods;
    @SerializedName("renderMods")
    private List<ModuleType> renderMods;
    @SerializedName("modPreview")
    private Boolean modPreview;
    @SerializedName("modPreviewImage")
    private String modPreviewImage;

    /**
     * Lists and the image string are kept as passed, so later changes to the caller's lists show
     * up here.
     */
    public ModListConfig(boolean compact, boolean favorites, List<ModuleType> favoriteMods, List<ModuleType> renderMods, boolean modPreview, String modPreviewImage) {
        this.compact = compact;
        this.favorites = favorites;
        this.favoriteMods = favoriteMods;
        this.renderMods = renderMods;
        this.modPreview = modPreview;
        this.modPreviewImage = modPreviewImage;
    }

    /**
     * May return null for deserialised data, so unboxing it needs a null check.
     */
    public Boolean getCompact() {
        return this.compact;
    }

    public void setCompact(Boolean compact) {
        this.compact = compact;
    }

    public Boolean getFavorites() {
        return this.favorites;
    }

    public void setFavorites(Boolean favorites) {
        this.favorites = favorites;
    }

    public List<ModuleType> getFavoriteMods() {
        return this.favoriteMods;
    }

    public void setFavoriteMods(List<ModuleType> favoriteMods) {
        this.favoriteMods = favoriteMods;
    }

    public List<ModuleType> getRenderMods() {
        return this.renderMods;
    }

    public void setRenderMods(List<ModuleType> renderMods) {
        this.renderMods = renderMods;
    }

    public Boolean getModPreview() {
        return this.modPreview;
    }

    public void setModPreview(Boolean modPreview) {
        this.modPreview = modPreview;
    }

    public String getModPreviewImage() {
        return this.modPreviewImage;
    }

    public void setModPreviewImage(String modPreviewImage) {
        this.modPreviewImage = modPreviewImage;
    }
}
