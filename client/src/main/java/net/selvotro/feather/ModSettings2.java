/*
 * Holds mod-menu display settings as a Gson-mapped object, with each field bound to a JSON key by
 * @SerializedName. The fields use boxed Boolean, so a deserialized object can hold null where a
 * key is absent. The constructor takes primitives, so it always sets all three flags. favoriteMods
 * and renderMods are ModuleType lists kept by reference.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModSettings2 {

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
     * Primitive arguments autobox into the Boolean fields; the lists and image string are stored
     * as given, without copying.
     */
    public ModSettings2(boolean compact, boolean favorites, List<ModuleType> favoriteMods, List<ModuleType> renderMods, boolean modPreview, String modPreviewImage ) {
        this.compact = compact;
        this.favorites = favorites;
        this.favoriteMods = favoriteMods;
        this.renderMods = renderMods;
        this.modPreview = modPreview;
        this.modPreviewImage = modPreviewImage;
    }

    public Boolean getCompact() {
        return compact;
    }

    public void setCompact(Boolean compact) {
        this.compact = compact;
    }

    public Boolean getFavorites() {
        return favorites;
    }

    public void setFavorites(Boolean favorites) {
        this.favorites = favorites;
    }

    public List<ModuleType> getFavoriteMods() {
        return favoriteMods;
    }

    public void setFavoriteMods(List<ModuleType> favoriteMods) {
        this.favoriteMods = favoriteMods;
    }

    public List<ModuleType> getRenderMods() {
        return renderMods;
    }

    public void setRenderMods(List<ModuleType> renderMods) {
        this.renderMods = renderMods;
    }

    public Boolean getModPreview() {
        return modPreview;
    }

    public void setModPreview(Boolean modPreview) {
        this.modPreview = modPreview;
    }

    public String getModPreviewImage() {
        return modPreviewImage;
    }

    public void setModPreviewImage(String modPreviewImage) {
        this.modPreviewImage = modPreviewImage;
    }

}
