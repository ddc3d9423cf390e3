/*
 * Holds one cosmetic as read through Gson, with SerializedName fixing the JSON keys, plus a
 * client-side priority that is never serialized. The nested CosmeticType enum decides visibility
 * in two steps. shouldRender(player) combines the per-type toggle from isEnabled with the onlySelf
 * setting and the player's method_5767 check, and shouldRender(player, int) applies an optional
 * per-type predicate. Both read the CosmeticModule config afresh through a lazy holder on each
 * call. PurchaseOption carries the price, link and extra text of one buy option.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a cosmetic item in the client.
 * This class is used to store the details of a cosmetic item, such as its name, slug, thumbnail, type, model, and purchase options.
 * It also stores a priority value.
 *
 * @see CosmeticModule
 */
public class CosmeticItem {

    @SerializedName("name")
    @NotNull
    private final String name;
    @SerializedName("slug")
    @NotNull
    private final String slug;
    @SerializedName("thumbnail")
    @Nullable
    private final RenderRequest thumbnail;
    @SerializedName("type")
    @NotNull
    private final CosmeticType type;
    @SerializedName("model")
    @Nullable
    private final String model;
    @SerializedName("purchase")
    private final List<PurchaseOption> purchases;
    @SerializedName("new")
    private final boolean isNew;

    /**
     * Marked transient, so Gson neither reads nor writes it; it is set only by the constructor or
     * setPriority.
     */
    private transient int priority;

    @SerializedName("defaultSettings")
    @Nullable
    private final JsonElement defaultSettings;

    /**
     * Stores each argument as given. The purchases list reference is kept, so later changes to
     * that list show through getPurchases.
     */
    public CosmeticItem(@NotNull String name, @NotNull String slug, @Nullable RenderRequest thumbnail, @NotNull CosmeticType type, @Nullable String model, @Nullable List<PurchaseOption> purchases, boolean isNew, int priority, @Nullable JsonElement defaultSettings) {
        this.name = name;
        this.slug = slug;
        this.thumbnail = thumbnail;
        this.type = type;
        this.model = model;
        this.purchases = purchases;
        this.isNew = isNew;
        this.priority = priority;
        this.defaultSettings = defaultSettings;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    @Nullable
    public RenderRequest getThumbnail() {
        return this.thumbnail;
    }

    @NotNull
    public CosmeticType getType() {
        return this.type;
    }

    public boolean isNew() {
        return isNew;
    }

    public List<PurchaseOption> getPurchases() {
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
        return this.model;
    }

    @Nullable
    public JsonElement getDefaultSettings() {
        return this.defaultSettings;
    }

    /**
     * The SerializedName values are the JSON type names, so "Capes" deserializes to CLOAKS. Types
     * built without a predicate always pass the second shouldRender check.
     */
    public enum CosmeticType {
        @SerializedName("Capes")
        CLOAKS,
        /**
         * WINGS draws only when the item in hotbar slot 2 is not class_1802.field_8833.
         */
        @SerializedName("Wings")
        WINGS((player, value) -> PlayerInventoryUtil.getHotbarItem(player.method_31548(), 2) != class_1802.field_8833),
        /**
         * AURAS draws only while the int argument is zero or negative.
         */
        @SerializedName("Auras")
        AURAS((player, value) -> value <= 0),
        @SerializedName("Shields")
        SHIELDS,
        @SerializedName("Back")
        BACK,
        @SerializedName("Pets")
        PETS,
        /**
         * HATS and BOOTS pass the armour stack at index 3 and index 0 respectively to
         * GameAccessUtil.canRenderOver.
         */
        @SerializedName("Hats")
        HATS(((player, sessionTime) -> GameAccessUtil.canRenderOver(GameAccessUtil.getArmorStack(player, 3)))),
        @SerializedName("Face")
        FACE,
        @SerializedName("Arm")
        ARM,
        @SerializedName("Boots")
        BOOTS(((player, sessionTime) -> GameAccessUtil.canRenderOver(GameAccessUtil.getArmorStack(player, 0))));

        /**
         * getValue is called on every check, so each check reads whatever config getConfig returns
         * at that moment.
         */
        private static final ValueHolder<CosmeticModule> FEATHER$COSMETICS_OPTIONS_PROVIDER = ModuleRegistry2.lazy(CosmeticModule.class);

        /**
         * Extra per-type check; {@code null} means the type always renders.
         */
        private final BiFunction<class_742, Integer, Boolean> shouldRender;

        CosmeticType(BiFunction<class_742, Integer, Boolean> shouldRender) {
            this.shouldRender = shouldRender;
        }

        CosmeticType() {
            this.shouldRender = null;
        }

        /**
         * A player passes when the type is enabled, when it is the local player (field_1724) or
         * onlySelf is off, and when method_5767 returns false.
         */
        public boolean shouldRender(class_742 entityPlayer) {
            CosmeticModule.CosmeticSettings settings = FEATHER$COSMETICS_OPTIONS_PROVIDER.getValue().getConfig();
            // Allow local cosmetics and remote players whose cosmetics are not hidden
            return this.isEnabled() && ((entityPlayer == class_310.method_1551().field_1724 || (!settings.onlySelf))) && !entityPlayer.method_5767();
        }

        /**
         * For example, a type with a null predicate returns true for any player and number, while
         * AURAS with 5 returns false.
         */
        public boolean shouldRender(class_742 entityPlayer, int sessionTime) {
            return this.shouldRender == null || this.shouldRender.apply(entityPlayer, sessionTime);
        }

        // Reads the visibility setting for this cosmetic type.
        public boolean isEnabled() {
            CosmeticModule.CosmeticSettings config = FEATHER$COSMETICS_OPTIONS_PROVIDER.getValue().getConfig();
            // Only nine of the ten types have a case here, so CLOAKS reaches the fallback below
            // and yields false.
            switch (this) {
                case WINGS:
                    return config.showWings;
                case AURAS:
                    return config.showAuras;
                case SHIELDS:
                    return config.showShields;
                case BACK:
                    return config.showBack;
                case PETS:
                    return config.showPets;
                case HATS:
                    return config.showHats;
                case FACE:
                    return config.showFace;
                case ARM:
                    return config.showArm;
                case BOOTS:
                    return config.showBoots;
            }
            // The unknown-type message is logged only when WishFlags.isDebug is set.
            if (WishFlags.isDebug()) {
                FeatherLog.FeatherLogger.info("Cosmetic", "Unknown cosmetic type: " + this);
            }
            return false;
        }

    }

    /**
     * One purchase option as read from JSON. extra and link may be null.
     */
    public static final class PurchaseOption {
        @SerializedName("extra")
        @Nullable
        public final String extra;
        @SerializedName("link")
        @Nullable
        public final String link;
        @SerializedName("price")
        public final float price;

        public PurchaseOption(@Nullable String extra, @Nullable String link, float price) {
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

    /**
     * Returns the slug rather than the name, so the string form identifies the item by its slug.
     */
    @Override
    public String toString() {
        return this.slug;
    }

}
