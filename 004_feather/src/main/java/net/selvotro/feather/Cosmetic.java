/*
 * Holds one cosmetic catalog entry as read by Gson: display name, slug, optional thumbnail and
 * model, category, purchase options, a "new" flag and optional default settings as raw JSON. It
 * also keeps a priority that is not serialized. PurchaseInfo carries one price with optional link
 * and extra text. CosmeticType maps the JSON category strings to constants and decides rendering
 * in two separate checks. The first check combines the module's per-category toggle, the onlySelf
 * setting and the player's own state. The second applies an optional per-category predicate on the
 * player and a y value.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Cosmetic {

    /**
     * Used only in isEnabled's default branch, and only when FeatherFlags.isDebugMode() is true.
     */
    static final Logger LOG = DevLog.getLogger("Cosmetic");

    @SerializedName("name")
    @NotNull
    private final String name;
    @SerializedName("slug")
    @NotNull
    private final String slug;
    @SerializedName("thumbnail")
    @Nullable
    private final ModelPreset thumbnail;
    @SerializedName("type")
    @NotNull
    private final CosmeticType type;
    @SerializedName("model")
    @Nullable
    private final String model;
    /**
     * Has no nullness annotation and the constructor accepts null, so getPurchases can return
     * null.
     */
    @SerializedName("purchase")
    private final List<PurchaseInfo> purchases;
    @SerializedName("new")
    private final boolean newItem;
    /**
     * Transient, so Gson neither reads nor writes it; its value comes from the constructor or
     * setPriority, never from the JSON.
     */
    private transient int priority;
    @SerializedName("defaultSettings")
    @Nullable
    private final JsonElement defaultSettings;

    public Cosmetic(
            @NotNull String name,
            @NotNull String slug,
            @Nullable ModelPreset thumbnail,
            @NotNull CosmeticType type,
            @Nullable String model,
            @Nullable List<PurchaseInfo> purchases,
            boolean newItem,
            int priority,
            @Nullable JsonElement defaultSettings) {
        this.name = name;
        this.slug = slug;
        this.thumbnail = thumbnail;
        this.type = type;
        this.model = model;
        this.purchases = purchases;
        this.newItem = newItem;
        this.priority = priority;
        this.defaultSettings = defaultSettings;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getSlug() {
        return slug;
    }

    @Nullable
    public ModelPreset getThumbnail() {
        return thumbnail;
    }

    @NotNull
    public CosmeticType getType() {
        return type;
    }

    public boolean isNew() {
        return newItem;
    }

    public List<PurchaseInfo> getPurchases() {
        return purchases;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Nullable
    public String getModel() {
        return model;
    }

    @Nullable
    public JsonElement getDefaultSettings() {
        return defaultSettings;
    }

    /**
     * Returns the slug, so logging or string concatenation of a Cosmetic shows its slug rather
     * than its name.
     */
    @Override
    public String toString() {
        return slug;
    }

    public final static class PurchaseInfo {
        @SerializedName("extra")
        @Nullable
        public final String extra;
        @SerializedName("link")
        @Nullable
        public final String link;
        @SerializedName("price")
        public final float price;

        public PurchaseInfo(@Nullable String extra, @Nullable String link, float price) {
            this.extra = extra;
            this.link = link;
            this.price = price;
        }

        @Nullable
        public String getExtra() {
            return extra;
        }

        @Nullable
        public String getLink() {
            return link;
        }

        public float getPrice() {
            return price;
        }
    }

    public enum CosmeticType {
        @SerializedName("Capes")
        CLOAKS,
        @SerializedName("Wings")
        WINGS((player, y) -> InventoryUtil2.getItemInSlot(player.method_31548(), 2) != class_1802.field_8833),
        @SerializedName("Auras")
        AURAS(((player, y) -> y <= 0)),
        @SerializedName("Shields")
        SHIELDS,
        @SerializedName("Back")
        BACK,

        @SerializedName("Pets")
        PETS,
        @SerializedName("Hats")
        HATS((player, y) -> GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, 3))),
        @SerializedName("Face")
        FACE,
        @SerializedName("Arm")
        ARM,
        @SerializedName("Boots")
        BOOTS((player, y) -> GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, 0))),
        ;
        /**
         * Resolved lazily, and get() is called on every shouldRender(player) and isEnabled call
         * rather than cached in a field.
         */
        private final static ServiceHandle<CosmeticModule> FEATHER$COSMETICS_OPTIONS_PROVIDER = ServiceRegistry.lazyOf(CosmeticModule.class);

        /**
         * Null for constants built with the no-argument constructor (CLOAKS, SHIELDS, BACK, PETS,
         * FACE, ARM), which means no extra condition.
         */
        private final BiFunction<class_742, Integer, Boolean> shouldRender;

        CosmeticType(BiFunction<class_742, Integer, Boolean> shouldRender) {
            this.shouldRender = shouldRender;
        }

        CosmeticType() {
            this.shouldRender = null;
        }

        /**
         * Passes only if the category toggle is on and player.method_5767() is false. When
         * settings.onlySelf is set, the player must also be the same instance as
         * class_310.method_1551().field_1724. This overload does not consult the per-type
         * predicate, so callers need both overloads.
         */
        public boolean shouldRender(class_742 player) {
            CosmeticModule.CosmeticSettings settings = FEATHER$COSMETICS_OPTIONS_PROVIDER.get().getSettings();
            return isEnabled() && (player == class_310.method_1551().field_1724 || !settings.onlySelf) && !player.method_5767();
        }

        /**
         * A null predicate yields true, so only WINGS, AURAS, HATS and BOOTS can be filtered here.
         */
        public boolean shouldRender(class_742 player, int y) {
            return shouldRender == null || shouldRender.apply(player, y);
        }

        /**
         * Maps each constant to its own show flag in the current settings. Constants without a
         * case fall to default and return false.
         */
        public boolean isEnabled() {
            CosmeticModule.CosmeticSettings settings = FEATHER$COSMETICS_OPTIONS_PROVIDER.get().getSettings();
            switch (this) {
                case WINGS -> {
                    return settings.showWings;
                }
                case AURAS -> {
                    return settings.showAuras;
                }
                case SHIELDS -> {
                    return settings.showShields;
                }
                case BACK -> {
                    return settings.showBack;
                }

                case PETS -> {
                    return settings.showPets;
                }
                case HATS -> {
                    return settings.showHats;
                }
                case FACE -> {
                    return settings.showFace;
                }
                case ARM -> {
                    return settings.showArm;
                }
                case BOOTS -> {
                    return settings.showBoots;
                }
                default -> {
                    if (FeatherFlags.isDebugMode()) LOG.info("Unknown cosmetic type: " + this);
                    return false;
                }
            }
        }
    }
}
