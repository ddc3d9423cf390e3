package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * A mod's live HUD preview over a background image: the module's elements are drawn in layout mode,
 * scaled down to fit and centred, every frame.
 */
public class ModPreviewPanel extends Box {

    private final LivePreview live;

    /**
     * @param background the backdrop image's source, or null for none
     */
    public ModPreviewPanel(ModuleType moduleType, @Nullable String background) {
        super("Mod Preview");
        getStyleSet().addName("mod-preview");
        if (background != null) {
            ImageElement image = UiFactory.createImage(background, "mod-preview-background");
            image.setWidth(LayoutValue.ofPercent(100.0F));
            image.setHeight(LayoutValue.ofPercent(100.0F));
            addChild(image);
        }
        this.live = new LivePreview(moduleType, null);
        addChild(this.live);
    }

    /**
     * Shows or hides the live preview; the background stays.
     */
    public void setPreviewVisible(boolean visible) {
        this.live.setDisplay(visible ? YogaDisplay.FLEX : YogaDisplay.NONE);
    }

    /**
     * Draws one module's elements in layout mode over the whole node. Without a module given, the
     * module registered for the type is looked up when drawing.
     */
    public static class LivePreview extends SceneNode {
        private final ModuleType moduleType;
        @Nullable
        private final HudModule2<?> module;

        public LivePreview(ModuleType moduleType, @Nullable HudModule2<?> module) {
            super("Live Mod Preview");
            this.moduleType = moduleType;
            this.module = module;
            setPositionType(YogaPositionType.ABSOLUTE);
            setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(0.0F));
            setPosition(YogaEdge.TOP, LayoutValue.ofPoints(0.0F));
            setWidth(LayoutValue.ofPercent(100.0F));
            setHeight(LayoutValue.ofPercent(100.0F));
        }

        @Nullable
        private PreviewableModule resolveModule() {
            if (this.module instanceof PreviewableModule previewable) {
                return previewable;
            }
            if (!WishMod.isInitialized()) {
                return null;
            }
            return GuiceServices.getInstance(SceneHudRenderer.class).findModule(this.moduleType);
        }

        @Override
        public void render(GuiContext ctx, Opacity state) {
            PreviewableModule target = resolveModule();
            if (target != null) {
                SceneHudRenderer.drawPreview(ctx, target, getLayoutWidth(), getLayoutHeight());
            }
            // The module's values change from frame to frame, so the next frame draws again.
            scheduleRepaint(Platform2.millis() + 1L);
        }

        @Override
        protected boolean isCacheable() {
            return false;
        }
    }
}
