/*
 * Adds a search box and custom title drawing to the multiplayer screen, gated on CoreModule's
 * serverSearchBar setting. It also links selection and deletion to the server list helpers. Init
 * creates the box, and resize and each render recompute its x. The render hook runs after the
 * superclass render, draws the title through the injected Renderer, draws the box, and cancels the
 * rest of the method. Selection changes update the two shadowed buttons from the entry's info, and
 * confirmed deletes send the selected entry's info to ServerListClickHandler.hideServer.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ServerEntryInfoHolder;
import net.selvotro.feather.ServerListHelper;
import net.selvotro.feather.ServerEntryInfoAccessor;
import net.selvotro.feather.ServerListClickHandler;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.Placement;
import net.selvotro.feather.TextureFactory;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ValueKey;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.TextRenderHelper;
import net.selvotro.feather.TextStyle2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.Renderer;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_8132;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public abstract class JoinMultiplayerScreenMixin2 extends class_437 {

    /**
     * Resolved once through GuiceServices; get() is called on every render to fetch the Renderer.
     */
    @Unique
    private static final Provider<Renderer> overlayRendererProvider = GuiceServices.getProvider(Renderer.class);

    @Unique
    private static final ValueHolder<CoreModule> serverListFeature =
            ModuleRegistry2.lazy(CoreModule.class);

    /**
     * Stays null until init runs with the search bar enabled; resize and render both check for
     * null before using it.
     */
    @Unique
    private class_342 searchField;

    /**
     * Its selected entry drives both the button updates and the delete hook.
     */
    @Shadow
    protected class_4267 field_3043;

    @Shadow
    @Final
    class_8132 field_62178;

    /**
     * This button and field_3041 are the two whose state updateButtonStates sets on each selection
     * change.
     */
    @Shadow
    private class_4185 field_3047;

    @Shadow
    private class_4185 field_3041;

    /**
     * Exists only to satisfy the compiler because this mixin extends class_437; Mixin does not
     * copy constructors into the target.
     */
    public JoinMultiplayerScreenMixin2(class_2561 title) {
        super(title);
    }

    @Inject(
            method = "method_25426",
            at = @At("TAIL")
    )
    private void onInitAddSearchField(CallbackInfo callback) {
        // getValue is used without a null check, so CoreModule must be registered whenever this
        // screen initialises.
        if (!serverListFeature.getValue().getConfig().serverSearchBar) {
            return;
        }

        // createSearchBox and computeSearchBoxX both take field_22789, so the box's x derives from
        // the same value at init, resize and every render.
        searchField = ServerListHelper.createSearchBox(field_22789);
        this.method_37063(searchField);
        this.method_48265(searchField);

        ServerListHelper.shiftHeaderIfNeeded(field_3043);
    }

    @Override
    public void method_25410(
            class_310 minecraft,
            int width,
            int height
    ) {
        // super runs first, so the box is moved after the superclass has finished its own resize
        // work.
        super.method_25410(minecraft, width, height);
        if (searchField != null) {
            searchField.method_46421(ServerListHelper.computeSearchBoxX(field_22789));
        }
    }

    /**
     * shift AFTER places this hook right after the superclass render call returns.
     */
    @Inject(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_437;method_25394(Lnet/minecraft/class_332;IIF)V",
                    shift = At.Shift.AFTER
            ),
            cancellable = true
    )
    private void renderSearchOverlay(class_332 gui, int mouseX, int mouseY, float delta, CallbackInfo callback) {
        if (!serverListFeature.getValue().getConfig().serverSearchBar) {
            return;
        }

        // The incoming mouse coordinates are replaced with MouseHelper's scaled position before
        // the box is drawn.
        mouseX = (int) MouseHelper.getScaledMouseX();
        mouseY = (int) MouseHelper.getScaledMouseY();

        // beginDraw and popPose bracket only the title draw; the search box is drawn after
        // popPose.
        RenderMatrices.beginDraw(gui);

        TextStyle2 renderState = TextureFactory.fromColor(0xffffff);
        // Centres the title at y = 8, with x equal to half of field_22789 minus half the text
        // width. Example: field_22789 = 400 and a 120-wide title give x = 200 - 60 = 140.
        overlayRendererProvider.get().renderText(
                new Placement(
                        ValueKey.DEFAULT_PRIMARY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        field_22789 / 2f - TextRenderHelper.getTextWidth(field_22785) / 2f,
                        8.0F,
                        FormattedText.fromComponent(field_22785),
                        renderState
                )
        );

        RenderMatrices.popPose();

        if (searchField != null) {
            searchField.method_46421(ServerListHelper.computeSearchBoxX(field_22789));
            searchField.method_25394(gui, mouseX, mouseY, delta);
        }

        // Cancelling skips everything in the original render after the superclass call, as long as
        // the search bar is on.
        callback.cancel();
    }

    @Inject(
            method = "method_20121",
            at = @At(value = "RETURN")
    )
    public void onSelectionChanged(CallbackInfo info) {
        // A null selection fails the instanceof check below and returns as well.
        class_4267.class_504 entry = field_3043.method_25334();
        // Entries without ServerEntryInfoAccessor leave button state untouched.
        if (!(entry instanceof ServerEntryInfoAccessor)) return;

        // The helper receives the entry's info together with the two buttons whose state it sets.
        ServerListHelper.updateButtonStates(((ServerEntryInfoAccessor) entry).feather$getServerlistEntryInfo(), field_3047, field_3041);
    }


    /**
     * At HEAD the selected entry is read before the original delete handling runs, only when the
     * deletion is confirmed.
     */
    @Inject(
            method = "method_20377",
            at = @At(value = "HEAD")
    )
    public void onDeleteCallback(boolean callback, CallbackInfo callbackInfo) {
        if (!callback) return;
        class_4267.class_504 entry = field_3043.method_25334();
        // Only ServerEntryInfoHolder entries reach hideServer; a null selection also fails this
        // check.
        if (!(entry instanceof ServerEntryInfoHolder)) return;

        ServerListClickHandler.hideServer(((ServerEntryInfoHolder) entry).feather$getServerlistEntryInfo());
    }
}
