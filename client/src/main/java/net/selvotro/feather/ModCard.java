/*
 * Renders one module as a card built from the "mod-card" view template and forwards clicks to a
 * ModCardActions callback. The constructor looks up the template's named nodes, fills in the icon,
 * name and NEW badge, and wires the four buttons. The button lambdas read the mod field and the
 * cached flags when they run, so a later setMod or updateState changes what each click reports.
 * updateState is the only place the card's enabled, favorite and blocked styling is applied, and
 * it skips repeated calls with unchanged flags.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.Arrays;

/**
 * Mod card: icon, name, optional NEW badge, and block, enable/disable,
 * settings and favorite buttons.
 */
@ProfileClass
final class ModCard extends Box {
    /**
     * Not final because setMod swaps it, and the click handlers read this field when they run
     * rather than capturing the constructor argument.
     */
    private Module mod;
    private final ImageElement icon;
    private final TextElement nameLabel;
    private final Box newBadge;
    private final Box blockButton;
    private final Button toggle;
    private final Button settingsButton;
    private final Button favoriteButton;
    private final TextElement settingsGlyph;

    /**
     * The last flags applied by updateState; the toggle and favorite actions send the inverse of
     * these values.
     */
    private boolean enabled;
    private boolean favorite;
    private boolean blocked;
    /**
     * False until the first updateState, and reset by setMod, so the next updateState restyles the
     * card even when the flags match the cached ones.
     */
    private boolean initialized;

    /**
     * Callbacks the card reports clicks to; it never changes its own state in response, so new
     * flags arrive only through updateState.
     */
    interface ModCardActions {
        void onOpenDetails(Module mod);

        void onToggle(Module mod, boolean enabled);

        void onFavoriteChange(Module mod, boolean favorite);
    }

    ModCard(final Module mod, final ModCardActions actions) {
        super("Mod " + mod.getModuleType().getSlug());
        this.mod = mod;

        // Loads the template's nodes into this box and returns a lookup that resolves each named
        // node by id and expected type.
        UiRoot names = UiFactory.loadModMenuViewInto("mod-card", this);

        this.blockButton = names.getNode("block", Box.class);
        this.toggle = names.getNode("toggle", Button.class);
        this.settingsButton = names.getNode("settings", Button.class);
        this.favoriteButton = names.getNode("favorite", Button.class);

        this.icon = UiFactory.createImage(mod.getIcon(), "mod-icon-image");
        names.getNode("iconHost", Box.class).addChild(this.icon);

        this.nameLabel = names.getNode("name", TextElement.class);
        this.newBadge = names.getNode("newBadge", Box.class);
        // Must run after nameLabel and newBadge are assigned, because refreshMod writes into both.
        this.refreshMod(mod);

        names.getNode("newText", TextElement.class)
                .setContent(UiFactory.toText(UiFactory.toUpper(FlowTranslator.translate("modItem.newLabel"))));

        // The settings glyph is kept in a field because updateState swaps its character when the
        // card is blocked or unblocked.
        this.settingsButton.getLabel().setShown(false);
        this.settingsButton.getStyleSet().addName("icon-only");
        this.settingsGlyph = UiFactory.createIcon('\uF013', "button-glyph");
        this.settingsButton.setIcon(this.settingsGlyph);
        this.favoriteButton.getLabel().setShown(false);
        this.favoriteButton.getStyleSet().addName("icon-only");
        this.favoriteButton.setIcon(UiFactory.createIcon('\uF004', "button-glyph"));

        // Both the block area and the settings button open details, and both ignore clicks while
        // blocked; the favorite action has no such guard, but updateState disables that button
        // while blocked.
        UiFactory.bindAction(this.blockButton, () -> {
            if (!this.blocked) {
                actions.onOpenDetails(this.mod);
            }
        });
        this.toggle.setAction(() -> {
            if (!this.blocked) {
                // Requests the opposite of the cached flag; e.g. a card shown as enabled sends
                // false.
                actions.onToggle(this.mod, !this.enabled);
            }
        });
        this.settingsButton.setAction(() -> {
            if (!this.blocked) {
                actions.onOpenDetails(this.mod);
            }
        });
        this.favoriteButton.setAction(() -> actions.onFavoriteChange(this.mod, !this.favorite));
    }

    Module getMod() {
        return this.mod;
    }

    void setMod(final Module mod) {
        // Identity check, so passing the same instance again leaves the icon, name and badge
        // untouched.
        if (mod == this.mod) {
            return;
        }
        this.mod = mod;
        this.icon.setSource(UiFactory.resolveAssetSource(mod.getIcon()));
        this.refreshMod(mod);
        this.initialized = false;
    }

    private void refreshMod(final Module mod) {
        this.nameLabel.setContent(UiFactory.toText(mod.getName()));
        // The badge shows only when the module's categories include NEW.
        this.newBadge.setShown(Arrays.asList(mod.getCategories()).contains(Module.Category.NEW));
    }

    void updateState(final boolean enabled, final boolean favorite, final boolean blocked) {
        // Returns early only when the card was already styled once and all three flags are
        // unchanged.
        if (this.initialized && enabled == this.enabled && favorite == this.favorite && blocked == this.blocked) {
            return;
        }
        this.initialized = true;
        this.enabled = enabled;
        this.favorite = favorite;
        this.blocked = blocked;

        // A blocked card never gets the "enabled" class; e.g. enabled=true, blocked=true yields
        // only "blocked".
        UiFactory.setClassEnabled(this, "enabled", enabled && !blocked);
        UiFactory.setClassEnabled(this, "blocked", blocked);
        UiFactory.setClassEnabled(this.blockButton, "readonly", blocked);
        UiFactory.setClassEnabled(this.favoriteButton, "added", favorite);
        this.favoriteButton.setEnabled(!blocked);

        // While blocked, the toggle shows the disabled label whatever the enabled flag is, and
        // both the toggle and settings button get the readonly class.
        if (blocked) {
            this.toggle.setText(FlowTranslator.translateComponent("modItem.disabledLabel"));
            this.toggle.setVariant(Button.ButtonVariant.SECONDARY);
            UiFactory.setClassEnabled(this.toggle, "success-primary", false);
            UiFactory.setClassEnabled(this.toggle, "arrow", false);
            UiFactory.setClassEnabled(this.toggle, "readonly", true);
            UiFactory.applyIconGlyph(this.settingsGlyph, '\uF05E');
            UiFactory.setClassEnabled(this.settingsButton, "readonly", true);
        } else {
            this.toggle.setText(FlowTranslator.translateComponent(enabled ? "modItem.enabled" : "modItem.disabled"));
            this.toggle.setVariant(enabled ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
            UiFactory.setClassEnabled(this.toggle, "success-primary", enabled);
            UiFactory.setClassEnabled(this.toggle, "arrow", enabled);
            UiFactory.setClassEnabled(this.toggle, "readonly", false);
            UiFactory.applyIconGlyph(this.settingsGlyph, '\uF013');
            UiFactory.setClassEnabled(this.settingsButton, "readonly", false);
        }
    }
}
