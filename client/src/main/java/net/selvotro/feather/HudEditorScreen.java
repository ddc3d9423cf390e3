/*
 * Hosts the HUD layout editor. The screen forwards pointer input to HudEditor and builds a menu
 * page holding a HudSelection and a HudWidgetPalette, whose drag callbacks also drive HudEditor.
 * The injector supplies instances through registerRoute's factory, and openHudEditor opens the
 * screen through WishScreenRouter. A pressedButtons bit mask records which buttons went down while
 * the palette was closed, so only those buttons' releases and drags reach the editor. While the
 * palette is open and idle, the editor gets an offscreen pointer with no hover.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class HudEditorScreen extends FlowScreen {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("GuiModLayout");
    /**
     * Pointer position given to the editor in place of the real one while the palette is open and
     * no button or drag is active.
     */
    private static final double OFFSCREEN_COORD = -10000.0;

    final HudEditor modLayout;
    private final Map<Integer, ChoiceSelection.Choice> selections;
    /**
     * Built once in the constructor, in the iteration order of the selections map; the same list
     * is returned as the scene key on every call.
     */
    private final List<String> selectionSlugs;

    // Bit mask of mouse buttons pressed while this screen handled the click
    private int pressedButtons;

    @Inject
    HudEditorScreen(HudEditor modLayout, HudSelectionProvider selections) {
        super(TextUtils.emptyComponent());
        this.modLayout = modLayout;
        this.selections = selections.buildChoices();
        this.selectionSlugs = this.selections.values().stream()
                .map(ChoiceSelection.Choice::getSlug)
                .collect(Collectors.toList());
    }

    public static void openHudEditor() {
        WishScreenRouter screenRouter = Bootstrapper.getInjector().getInstance(WishScreenRouter.class);
        screenRouter.open(WishUiDestination.HUD_EDITOR);
    }

    public static void registerRoute(WishScreenRouter screenRouter) {
        screenRouter.register(WishUiDestination.HUD_EDITOR, (argument) -> Bootstrapper.getInjector().getInstance(HudEditorScreen.class));
    }

    @Override
    @Nullable
    protected Object getSceneKey() {
        return this.selectionSlugs;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            HudWidgetPalette palette = new HudWidgetPalette(
                    Bootstrapper.getInjector().getInstance(ModuleManager.class),
                    Bootstrapper.getInjector().getInstance(ModuleRegistry2.class),
                    new HudWidgetPalette.WidgetActions() {
                        @Override
                        public boolean onDragStart(ModuleType moduleType, double mouseX, double mouseY, boolean left) {
                            // Palette drags reach the editor as button 0; onDrag moves the
                            // editor's pointer before reporting the drag.
                            return HudEditorScreen.this.modLayout.beginModuleDrag(moduleType, mouseX, mouseY, left);
                        }

                        @Override
                        public void onDrag(double mouseX, double mouseY) {
                            HudEditorScreen.this.modLayout.updateMousePosition(mouseX, mouseY);
                            HudEditorScreen.this.modLayout.mouseDragged((int) mouseX, (int) mouseY, 0);
                        }

                        @Override
                        public void onDragEnd(double mouseX, double mouseY) {
                            HudEditorScreen.this.modLayout.mouseReleased(mouseX, mouseY, 0);
                        }
                    }
            );

            RoutedPanel root = new RoutedPanel("HUD Editor") {
                @Override
                protected boolean handleBack() {
                    // Back first closes the palette when it is open; its return value says whether
                    // the back press was used.
                    return palette.closeIfOpen();
                }
            };
            // Choosing in the HudSelection toggles the palette.
            root.addChild(new HudSelection(this.selections, palette::toggle));
            root.addChild(palette);
            router.pushPage(root);
        } catch (RuntimeException exception) {
            logger.error("Couldn't build the HUD menu", exception);
            Bootstrapper.getInjector()
                    .getInstance(WishScreenRouter.class)
                    .markFailed(WishUiDestination.HUD_EDITOR, exception);
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Resets the mask before the editor is laid out for field_22789 by field_22790, so no
        // press recorded earlier survives.
        this.pressedButtons = 0;
        this.modLayout.initLayout(field_22789, field_22790);
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Clears the mask and closes the editor, so no stale press carries into a later opening.
        this.pressedButtons = 0;
        this.modLayout.close();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Real coordinates pass through whenever a button is held, a drag is active, or the
        // palette is closed.
        if (this.pressedButtons == 0 && !this.modLayout.isDragging() && this.isPaletteOpen()) {
            this.modLayout.updateMousePosition(OFFSCREEN_COORD, OFFSCREEN_COORD);
            this.modLayout.clearHover();
        } else {
            this.modLayout.updateMousePosition(mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean overlayClicked) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // Clicks while the palette is open are consumed without touching the mask or the editor.
        if (this.isPaletteOpen()) {
            return true;
        }

        this.pressedButtons |= buttonBit(button);
        this.modLayout.mouseClicked(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();

        int bit = buttonBit(button);
        // A release reaches the editor only if its press was recorded; super still runs, and the
        // event always counts as handled.
        if ((this.pressedButtons & bit) != 0) {
            this.pressedButtons &= ~bit;
            this.modLayout.mouseReleased(mouseX, mouseY, button);
        }

        super.method_25406(event);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();

        int button = event.method_74245();
        // Drags reach the editor only for recorded buttons, with coordinates truncated to int.
        if ((this.pressedButtons & buttonBit(button)) != 0) {
            this.modLayout.mouseDragged((int) mouseX, (int) mouseY, button);
        }

        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The menu gets the scroll first; the editor sees it only when the menu did not handle it
        // and the palette is closed.
        boolean handledByMenu = super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        if (!handledByMenu && !this.isPaletteOpen()) {
            this.modLayout.mouseScrolled(mouseX, mouseY, verticalAmount);
        }

        return true;
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        // Hover is cleared rather than updated while the palette is open and no button is held.
        if (this.pressedButtons == 0 && this.isPaletteOpen()) {
            this.modLayout.clearHover();
        } else {
            this.modLayout.mouseMoved(mouseX, mouseY);
        }
    }

    private boolean isPaletteOpen() {
        return HudSelection.isInHudScene(this.getSceneOrNull());
    }


    private static int buttonBit(int button) {
        // Buttons outside 0 to 31 map to 0, so they are never recorded and their releases and
        // drags are dropped; button 1 gives 0b10.
        return button >= 0 && button < 32 ? 1 << button : 0;
    }

    /*
    The HUD editor does not pause the game.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
