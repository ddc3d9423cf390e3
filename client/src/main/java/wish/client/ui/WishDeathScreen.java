package wish.client.ui;

import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_332;

import wish.client.ui.page.WishDeathPage;

/**
 * Wish Death Screen root hosting the death page over a red gradient background.
 */
public class WishDeathScreen extends FlowScreen {

    /**
     * Stored exactly as given, nulls included, and passed to the page in configureRouter.
     */
    private final net.minecraft.class_2561 screenTitle;
    private final net.minecraft.class_2561 message;
    private final boolean isHardcore;
    private final int score;
    private final String coords;
    private WishDeathPage page;

    public WishDeathScreen(net.minecraft.class_2561 screenTitle, net.minecraft.class_2561 message, boolean isHardcore, int score, String coords) {
        // A null title is displayed as "You Died", while the field keeps the null. The second
        // argument is 0 here, where the other Wish screens pass a background flag.
        super(screenTitle != null ? screenTitle : class_2561.method_43470("You Died"), 0);
        this.screenTitle = screenTitle;
        this.message = message;
        this.isHardcore = isHardcore;
        this.score = score;
        this.coords = coords;
    }

    @Override
    protected Object getSceneKey() {
        return "death";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        applyStylesheet(getScene(), "wish:ui/menu/death.css");
        this.page = new WishDeathPage(this, screenTitle, message, isHardcore, score, coords);
        router.pushPage(this.page);
    }

    public WishDeathPage getPage() {
        return page;
    }

    /**
     * This is the only one of these screens that draws in method_25420. The others leave it empty.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (graphics != null) {
            graphics.method_25296(0, 0, this.field_22789, this.field_22790, 0x65500000, 0xA5200000);
        }
    }
}
