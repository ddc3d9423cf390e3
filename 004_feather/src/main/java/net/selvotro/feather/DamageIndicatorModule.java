/*
 * Shows a HUD panel for one entity: a 26x26 entity picture, a name label, a health row and a
 * second row that is hidden when its value is zero. While the module is loaded, the listener added
 * in update2 asks the event bus on each client tick for a target within the configured range and
 * stores it in the shared target field. The inner preview reads that field, or client.field_1724
 * in layout mode, writes the labels, resizes the panel and hands the entity to the entity widget.
 * onInit must run before any preview update, because it builds every widget the preview writes to.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.DAMAGE_INDICATOR,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.damageindicator",
        iconUrl = "https://assets.feathercdn.net/game/mods/damageindicator2.svg",
        description = "feather.moduledescription.damageindicator",
        sides = Module.Category.HUD
    )

)
@PreviewWith(@Preview(DamageIndicatorModule.DamageIndicatorPreview.class))
public class DamageIndicatorModule extends HudContainer<DamageIndicatorModule.DamageIndicatorSettings> {

    /**
     * Drawn as a 9x9 sprite inside a 12x12 element built in onInit.
     */
    private final class_2960 heartTexture = Identifiers.modId("textures/gui/icon/heart.png");

    private final class_2960 armorTexture = Identifiers.modId("textures/gui/icon/armor.png");

    /**
     * Shown untranslated in the GUI when no player is present.
     */
    private static final String previewText = "Preview in-game";

    final class_310 client;

    private final ColorCodes hudRegistry;
    private final EventBus eventBus;
    @Nullable
    ResizablePanel previewContainer;
    DamageIndicatorEntityWidget previewEntityWidget;
    FlowLayout armorRow;
    TextElement2 armorLabel;
    TextElement2 nameLabel;
    TextElement2 healthLabel;
    FlowLayout healthRow;

    class_1309 target;

    /**
     * Resolved lazily from ElementRegistry, and updatePreview treats a null from get() as absent
     * and then leaves the loaded flag alone.
     */
    static final ElementSupplier<OutlineRenderState> settingsHolder = ElementRegistry.lazyOf(OutlineRenderState.class);

    @Inject
    public DamageIndicatorModule(
        class_310 client,
        ColorCodes hudRegistry,
        EventBus eventBus
    ) {
        this.client = client;
        this.hudRegistry = hudRegistry;
        this.eventBus = eventBus;
        // Passes method references rather than values, so whenever the bus calls them it reads the
        // current loaded state and indicatorRange, not the values at construction.
        eventBus.register(this::isLoaded, this::getIndicatorRange);
    }


    /**
     * On each render(OverlayType) call it recomputes its scale, labels and panel width for the HUD
     * overlay or the layout screen.
     */
    public class DamageIndicatorPreview extends ConfigurableElement {
        @Override
        public int getRefreshRate() {
            return 20;
        }

        @Override
        public void render(OverlayType mode) {
            // Any other OverlayType matches no case and changes nothing, so the scale and labels
            // keep what the last update set.
            switch (mode) {
                case HUD_OVERLAY -> {
                    updatePreview(false);
                }
                case MOD_LAYOUT -> {
                    updatePreview(true);
                }
            }
        }

        private void updatePreview(boolean preview) {
            // Scale drops to 0 first, so every early return below leaves the preview hidden, and
            // only an entity that passes both checks gets scale 1 again.
            setScale(0);
            // This parses as field_1724 == null || (target == null && !preview), so with no
            // field_1724 nothing shows, and outside layout mode a missing target also hides it.
            if (client.field_1724 == null || target == null && !preview) return;
            class_1309 entity = preview ? client.field_1724 : target;
            // A true method_5767() on the chosen entity keeps the preview hidden as well.
            if (entity.method_5767()) return;
            setScale(1);
            // The labels read entity, so in layout mode they show the player's numbers.
            int absorption = entity.method_6096();
            // The row is hidden only when the value is exactly 0, so a value of 7 shows the row
            // with the label "7".
            armorRow.setHidden(absorption == 0);
            armorLabel.setText("" + absorption);
            nameLabel.setText(TextUtil2.translate(entity.method_5864().method_5882()));
            // The current value is floored and forced to 0 when method_5805() is false, so 17.5 of
            // 20 gives "17/20".
            healthLabel.setText((entity.method_5805() ? (int) Math.floor(entity.method_6032()) : 0) + "/" + (int) Math.floor(entity.method_6063()));
            OutlineRenderState outline = settingsHolder.get();
            // The loaded flag is cleared only if it was set and is restored after the width and
            // target updates, so its value after this block is unchanged, and with no outline or
            // an unset flag nothing is touched.
            boolean wasLoaded = outline != null && outline.isLoaded();
            if (wasLoaded) outline.setLoaded(false);
            // The width is the largest of 125 and 40 plus each row's width, so a 70-wide health
            // row and a 100-wide name give max(125, 110, 140) = 140.
            previewContainer.setWidth(Math.max(Math.max(125, 40f + healthRow.getWidth()), 40f + nameLabel.getWidth()));
            previewEntityWidget.setTarget(entity);
            if (wasLoaded) outline.setLoaded(true);
        }

        @Override
        public void render(HudRenderState state) {
            // With field_1724 present the normal component tree draws; otherwise only the
            // untranslated previewText is drawn at 0,0.
            if (client.field_1724 != null) {
                super.render(state);
                return;
            }
            state.getModelRenderer().submitSceneData(
                (SceneData) new StyledLabel(HashedKey.PRIMARY, state.wrapRenderSource(), 0, 0, FormattedText.fromString(previewText), IconFactory.solidWithShadow(-1))
            );
        }


        @Override
        public ResizablePanel getComponent() {
            return previewContainer;
        }

        @Override
        public int getWidth() {
            // This matches the fallback in render(HudRenderState): the string width and a height
            // of 12 while field_1724 is null, and the component's own size otherwise.
            if (client.field_1724 == null) return ItemRenderUtil.getStringWidth(previewText);
            return super.getWidth();
        }

        @Override
        public int getHeight() {
            if (client.field_1724 == null) return 12;
            return super.getHeight();
        }

        @Override
        public BackgroundSettings getStats() {
            return context.indicatorPosition;
        }
    }

    /**
     * Returns the floored current value of target, so 19.9 reads as 19, and returns 0 with no
     * target or when method_5805() is false.
     */
    protected int getHealth() {
        if (target != null && target.method_5805()) {
            return (int) Math.floor(target.method_6032());
        }
        return 0;
    }

    /**
     * Unlike getHealth, this method and getAbsorption read target without checking method_5805(),
     * and they return 0 only when there is no target.
     */
    protected int getMaxHealth() {
        if (target != null) {
            return (int) Math.floor(target.method_6063());
        }
        return 0;
    }

    protected int getAbsorption() {
        if (target != null) {
            return target.method_6096();
        }
        return 0;
    }

    @Override
    public void update2() {
        // Adds a tick listener, and while the module is not loaded the listener returns early and
        // target keeps its previous value, which the HUD preview still uses if it is non-null.
        TickEvents.clientTicks.addListener(tick -> {
            if (!isLoaded()) return;
            target = eventBus.findTarget(getIndicatorRange());
        });
    }

    @Override
    public void onInit() {
        // The panel starts at 125x34, and updatePreview later sets its width from the label
        // widths, never below 125.
        previewContainer = new ResizablePanel(
            new CosmeticSlotWidget(),
            125,
            34
        );

        previewContainer.setInsets(0, 0, 516, 516);

        FlowLayout layout = new FlowLayout(
            null,
            26,
            26,
            FlowLayout.FlowDirection.RIGHT
        );
        layout.unalignRight();
        layout.setMargins(4, 4);
        layout.setSpacing(5);

        previewContainer.addChild(layout);

        previewEntityWidget = new DamageIndicatorEntityWidget(
            null,
            26,
            26
        );

        previewEntityWidget.setMarginX(0f);

        layout.addChild(previewEntityWidget);

        // This is the initial text only, because updatePreview replaces it with
        // TextUtil2.translate of the entity's method_5864().method_5882().
        nameLabel = new TextElement2("Steve");
        nameLabel.unalignBottom();
        nameLabel.alignRight();
        nameLabel.setMargins(4, 6);
        previewContainer.addChild(nameLabel);

        healthRow = new FlowLayout(
            null,
            12,
            12,
            FlowLayout.FlowDirection.RIGHT
        );
        healthRow.alignRight();
        healthRow.alignBottom();
        healthRow.setMargins(4, 2);
        healthRow.setSpacing(10);

        // healthRow holds iconRow (heart and health label) and then armorRow, so updatePreview's
        // width rule depends on both.
        previewContainer.addChild(healthRow);

        FlowLayout iconRow = new FlowLayout(
            null,
            12,
            12,
            FlowLayout.FlowDirection.RIGHT
        );
        iconRow.setSpacing(5);
        iconRow.alignBottom();


        healthLabel = new TextElement2("0/0");
        healthLabel.setCenterY(true);

        // The heart sprite is 9x9 inside a 12x12 element, while the armor sprite below is 16x16 in
        // the same 12x12 size.
        UiElement heartIcon = new UiElement(
            new BorderedSprite(
                heartTexture,
                9,
                9
            ),
            12,
            12
        );

        heartIcon.setMargins(0, -2);

        iconRow.addChild(heartIcon);
        iconRow.addChild(healthLabel);

        healthRow.addChild(iconRow);

        this.armorRow = new FlowLayout(
            null,
            12,
            12,
            FlowLayout.FlowDirection.RIGHT
        );
        this.armorRow.setSpacing(5);
        this.armorRow.alignBottom();
        armorLabel = new TextElement2("0");
        armorLabel.setCenterY(true);
        UiElement armorIcon = new UiElement(new BorderedSprite(
            armorTexture,
            16,
            16
        ),
            12,
            12
        );

        armorIcon.setMargins(0, -2);

        armorRow.addChild(armorIcon);
        armorRow.addChild(armorLabel);

        healthRow.addChild(this.armorRow);
    }

    /**
     * Read on each loaded tick by the update2 listener and through the reference given to the bus;
     * the setting is limited to 1..48 with a default of 12.
     */
    private double getIndicatorRange() {
        return getContext().indicatorRange;
    }


    public static class DamageIndicatorSettings extends ModuleConfig {


        @Order(value = 0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");


        @SettingInfo(
            key = "indicatorRange",
            translationKey = "feather.damageIndicator.indicatorRange",
            defaultValue = "12",
            order = @Order(value = 1)
        )
        @Range(
            min = 1,
            max = 48
        )
        public int indicatorRange;

        @Placement(order = @Order(value = 10))
        @HudPosition(anchor = Anchor.BOTTOM_RIGHT, offsetX = -15, offsetY = -5)
        public BackgroundSettings indicatorPosition;

    }
}
