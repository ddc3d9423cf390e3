/*
 * Holds one cosmetic item as read from JSON by Gson: name, slug, optional thumbnail, type,
 * optional model, purchase options, a new-item flag and optional default settings. Priority is the
 * one value not taken from JSON; it comes from the constructor or setPriority. Through FeatureInfo
 * the type serves as the icon and the model string as the title. The nested CosmeticType enum
 * decides whether a category is drawn, using two separate checks: one combines a per-type toggle
 * in the CosmeticModule config with the self-only setting and the player's state, the other
 * applies an optional per-type predicate on the player and a tick count.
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

public class Cosmetic implements FeatureInfo {

    /**
     * Used only by isEnabled, when a type has no matching setting and debug mode is on.
     */
    static final Logger logger = LoggerFactory2.createAllLevelLogger("Cosmetic");

    @SerializedName("name")
    @NotNull
    private final String name;
    @SerializedName("slug")
    @NotNull
    private final String slug;
    @SerializedName("thumbnail")
    @Nullable
    private final PortraitRenderOptions thumbnail;
    @SerializedName("type")
    @NotNull
    private final CosmeticType type;
    @SerializedName("model")
    @Nullable
    private final String model;
    @SerializedName("purchase")
    private final List<CosmeticPurchaseOption> purchaseOptions;
    @SerializedName("new")
    private final boolean newItem;
    /**
     * transient, so Gson neither reads nor writes it; a deserialised Cosmetic keeps 0 here until
     * setPriority is called.
     */
    private transient int priority;
    @SerializedName("defaultSettings")
    @Nullable
    private final JsonElement defaultSettings;

    public Cosmetic(
            @NotNull String name,
            @NotNull String slug,
            @Nullable PortraitRenderOptions thumbnail,
            @NotNull CosmeticType type,
            @Nullable String model,
            @Nullable List<CosmeticPurchaseOption> purchaseOptions,
            boolean newItem,
            int priority,
            @Nullable JsonElement defaultSettings
    ) {
        this.name = name;
        this.slug = slug;
        this.thumbnail = thumbnail;
        this.type = type;
        this.model = model;
        this.purchaseOptions = purchaseOptions;
        this.newItem = newItem;
        this.priority = priority;
        this.defaultSettings = defaultSettings;
    }

    @NotNull
    public String getName() {
        return name;
    }


    @Override
    @NotNull
    public String getSlug() {
        return slug;
    }

    @Nullable
    public PortraitRenderOptions getThumbnail() {
        return thumbnail;
    }

    /**
     * The cosmetic type doubles as the FeatureInfo icon.
     */
    @Override
    @NotNull
    public CosmeticType getIcon() {
        return type;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public List<CosmeticPurchaseOption> getPurchaseOptions() {
        return purchaseOptions;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The FeatureInfo title is the model string, which may be null.
     */
    @Override
    @Nullable
    public String getTitle() {
        return model;
    }

    @Nullable
    public JsonElement getDefaultSettings() {
        return defaultSettings;
    }

    public enum CosmeticType {
        @SerializedName("Capes")
        CLOAKS(true, false),

        /**
         * Wings are drawn only while hotbar slot 2 does not hold class_1802.field_8833.
         */
        @SerializedName("Wings")
        WINGS((user, ticksUntilDisabled) -> InventoryUtil.getHotbarItem(user.method_31548(), 2) != class_1802.field_8833),

        /**
         * Auras are drawn once ticksUntilDisabled has reached 0 or below: 5 blocks them, 0 allows
         * them.
         */
        @SerializedName("Auras")
        AURAS((user, ticksUntilDisabled) -> ticksUntilDisabled <= 0),

        @SerializedName("Shields")
        SHIELDS(true, true),

        @SerializedName("Back")
        BACK,

        @SerializedName("Pets")
        PETS,

        /**
         * Hats are drawn only while inventory stack 3 is empty; BOOTS below checks stack 0 the
         * same way.
         */
        @SerializedName("Hats")
        HATS((user, ticksUntilDisabled) -> MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(user, 3))),

        @SerializedName("Face")
        FACE,

        @SerializedName("Arm")
        ARM,

        @SerializedName("Boots")
        BOOTS((user, ticksUntilDisabled) -> MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(user, 0))),

        @SerializedName("Trim")
        TRIM(true, false),

        @SerializedName("Emotes")
        EMOTES(true, false),

        ;

        /**
         * Null for types built without a predicate, which the two-argument shouldRender treats as
         * true.
         */
        private final BiFunction<class_742, Integer, Boolean> shouldRender;
        private final boolean customRenderer;
        private final boolean hasModel;

        /**
         * Predicate types are never custom renderers and always have a model.
         */
        CosmeticType(BiFunction<class_742, Integer, Boolean> shouldRender) {
            this.shouldRender = shouldRender;
            this.customRenderer = false;
            this.hasModel = true;
        }

        CosmeticType(boolean isCustomRenderer, boolean hasModel) {
            this.shouldRender = null;
            this.customRenderer = isCustomRenderer;
            this.hasModel = hasModel;
        }

        /**
         * Types declared with no arguments get no predicate, no custom renderer and a model.
         */
        CosmeticType() {
            this(
                    false,
                    true
            );
        }

        /**
         * Lazy holder for the CosmeticModule; both shouldRender(player) and isEnabled read its
         * config on each call, so setting changes apply on the next check.
         */
        private final static ValueHolder<CosmeticModule> FEATHER$COSMETICS_OPTIONS_PROVIDER = ModuleRegistry2.lazy(CosmeticModule.class);

        /**
         * True only when the type is enabled in config, the player is the same object as
         * class_310.method_1551().field_1724 or onlySelf is off, and method_5767 returns false for
         * the player.
         */
        public boolean shouldRender(class_742 clientPlayer) {
            CosmeticModule.CosmeticSettings cosmeticsConfig = FEATHER$COSMETICS_OPTIONS_PROVIDER.getValue().getConfig();
            return (this.isEnabled()
                    && (clientPlayer == class_310.method_1551().field_1724
                    || !cosmeticsConfig.onlySelf))
                    && !clientPlayer.method_5767()
                    ;
        }

        /**
         * Independent of the config check above: it only applies the per-type predicate, or
         * returns true when a type has none.
         */
        public boolean shouldRender(class_742 clientPlayer, int ticksUntilDisabled) {
            return this.shouldRender == null || this.shouldRender.apply(clientPlayer, ticksUntilDisabled);
        }

        /**
         * CLOAKS and EMOTES have no case here, so they reach default and return false, logging
         * only in debug mode; a new constant needs its own case to be enabled at all.
         */
        public boolean isEnabled() {
            CosmeticModule.CosmeticSettings cosmeticsConfig = FEATHER$COSMETICS_OPTIONS_PROVIDER.getValue().getConfig();
            return switch (this) {
                case WINGS -> cosmeticsConfig.showWings;
                case AURAS -> cosmeticsConfig.showAuras;
                case SHIELDS -> cosmeticsConfig.showShields;
                case BACK -> cosmeticsConfig.showBack;
                case PETS -> cosmeticsConfig.showPets;
                case HATS -> cosmeticsConfig.showHats;
                case FACE -> cosmeticsConfig.showFace;
                case ARM -> cosmeticsConfig.showArm;
                case BOOTS -> cosmeticsConfig.showBoots;
                case TRIM -> cosmeticsConfig.showArmorTrim;
                default -> {
                    if (WishFlags.isDebug()) {
                        logger.info("Unknown cosmetic type: " + this);
                    }
                    yield false;
                }
            };
        }

        public boolean isCustomRenderer() {
            return this.customRenderer;
        }

        public boolean hasModel() {
            return this.hasModel;
        }
    }

    /**
     * One way to buy a cosmetic, read by Gson: optional extra text, optional link and a price.
     */
    public final static class CosmeticPurchaseOption {
        @SerializedName("extra")
        @Nullable
        public final String extra;

        @SerializedName("link")
        @Nullable
        public final String link;

        @SerializedName("price")
        public final float price;

        public CosmeticPurchaseOption(
                @Nullable String extra,
                @Nullable String link,
                float price
        ) {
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
     * Returns the slug, so logs and string concatenation show the slug rather than the display
     * name.
     */
    @Override
    public String toString() {
        return this.slug;
    }

}
