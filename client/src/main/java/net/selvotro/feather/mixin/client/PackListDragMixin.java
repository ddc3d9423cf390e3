/*
 * Replaces the drawing of a class_521.class_4271 row and hooks its click handling so rows can be
 * dragged within their own list and across to the other list when PackOrganizerModule is present
 * and enabled and has dragEntries set. A press inside method_25402 records the start point and the
 * target index in static fields that every row shares. On each frame, renderDraggedPack stores the
 * list origin and then calls updateDrag. That call shifts the entry toward the recorded index,
 * hands the drag to the other list, or ends the drag once button 0 is up. The row is then drawn
 * moved by currentDragOffset, and a press and release within four ticks is still passed to
 * releaseDrag as a plain click.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.BoxStyle;
import net.selvotro.feather.BackgroundRenderCommand;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.IconFactory;
import net.selvotro.feather.Identifiers;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.PackOrganizerModule;
import net.selvotro.feather.PackSourceAccessor;
import net.selvotro.feather.RenderState;
import net.selvotro.feather.RenderStateKey;
import net.selvotro.feather.GameOptionsWrapper;
import net.selvotro.feather.SlotLayoutAccessor;
import net.selvotro.feather.Sprite;
import net.selvotro.feather.TaskScheduler;
import net.selvotro.feather.TextElement2;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Brushes;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.Titled;
import net.selvotro.feather.ZLayerMatrixStack;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3281;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_521;
import net.minecraft.class_5369;
import net.minecraft.class_8021;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@ModuleId(id = "false")
@Mixin(class_521.class_4271.class)
public abstract class PackListDragMixin implements Titled, class_8021 {

    /**
     * Each use calls get() and checks for a null module before reading its config or enabled
     * state.
     */
    @Unique
    private static final Provider<PackOrganizerModule> packOrganizerProvider =
            GuiceServices.getProvider(PackOrganizerModule.class);

    @Unique
    private static final class_2960 resourcePacksTexture = Identifiers.minecraftId("textures/gui/resource_packs.png");

    /**
     * Each sprite is a 32 by 32 cell of resourcePacksTexture. The up pair sits in the column
     * starting at x 96 and the down pair at x 64, and each highlighted variant is the cell 32
     * pixels below its plain one.
     */
    @Unique
    private static final Sprite moveUpSprite = Sprite.create(
            Identifiers.minecraftId("transferable_list/move_up"),
            resourcePacksTexture,
            96,
            0,
            32,
            32
    );
    @Unique
    private static final Sprite moveUpHighlightedSprite = Sprite.create(
            Identifiers.minecraftId("transferable_list/move_up_highlighted"),
            resourcePacksTexture,
            96,
            32,
            32,
            32
    );

    @Unique
    private static final Sprite moveDownSprite = Sprite.create(
            Identifiers.minecraftId("transferable_list/move_down"),
            resourcePacksTexture,
            64,
            0,
            32,
            32
    );

    @Unique
    private static final Sprite moveDownHighlightedSprite = Sprite.create(
            Identifiers.minecraftId("transferable_list/move_down_highlighted"),
            resourcePacksTexture,
            64,
            32,
            32,
            32
    );

    @Unique
    private static final Provider<MinecraftGuiRenderManager> guiRenderManagerProvider =
            GuiceServices.getProvider(MinecraftGuiRenderManager.class);

    /**
     * Colours are packed ARGB. dragBackgroundStyle is drawn behind the row only when method_14437
     * returns false.
     */
    @Unique
    private static final BoxStyle dragBackgroundStyle = IconFactory.solidColorIcon(0xFF770000);

    @Unique
    private static final BoxStyle highlightStyle = IconFactory.argbColorIcon(255, 255, 255, 50);

    @Unique
    private static final BoxStyle dimStyle = IconFactory.solidColorIcon(0xA0909090);

    @Shadow
    protected abstract boolean method_20152();

    @Shadow
    @Final
    private class_5369.class_5371 field_19129;

    @Shadow
    @Final
    private class_521 field_19130;

    @Shadow
    @Final
    protected class_310 field_19128;

    /**
     * These accessors cast field_19129 to PackSourceAccessor. packs() is compared by identity
     * against dragTargetList, so a drag stays valid only while it returns that same list object.
     */
    @Unique
    protected List<class_3288> packs() {
        return ((PackSourceAccessor) this.field_19129).getPacks();
    }

    @Unique
    protected List<class_3288> otherPacks() {
        return ((PackSourceAccessor) this.field_19129).getOtherPacks();
    }

    @Unique
    protected class_3288 selectedPack() {
        return ((PackSourceAccessor) this.field_19129).getPack();
    }

    @Unique
    protected SlotLayoutAccessor selectionList() {
        return (SlotLayoutAccessor) this.field_19130;
    }

    /**
     * Steps one place per loop and stops early once the guard returns false: method_29663 for
     * positive offsets, method_29664 for negative ones. It returns the steps left undone, keeping
     * the sign of offset. Example: with offset 3 and the guard failing before the third step,
     * method_29658 runs twice and 1 is returned; offset 0 returns 0 with no calls.
     */
    @Unique
    protected int shiftPack(int offset) {
        int remainder = offset;
        if (offset >= 0) {
            for (int i = 0; i < offset; ++i) {
                if (!this.field_19129.method_29663()) break;
                this.field_19129.method_29658();
                --remainder;
            }
        } else if (offset < 0) {
            for (int i = 0; i < -offset; ++i) {
                if (!this.field_19129.method_29664()) break;
                this.field_19129.method_29659();
                ++remainder;
            }
        }
        return remainder;
    }

    /**
     * The drag fields are static, so all rows share one drag at a time. They hold the press point
     * relative to the list origin, the list and index the entry should end at, and the tick of the
     * press.
     */
    @Unique
    private static double dragStartOffsetX = 0;

    @Unique
    private static double dragStartOffsetY = 0;

    @Unique
    private static int dragTargetIndex = -1;

    @Unique
    @Nullable
    private static List<class_3288> dragTargetList = null;

    @Unique
    private static boolean dragging = false;

    /**
     * Set on press and cleared by either move hook, by releaseDrag or by finishDrag. While it is
     * set, a release within four ticks of the press is passed on as a click.
     */
    @Unique
    private static boolean releasePending = false;

    @Unique
    private static long lastReleaseTick = 0;

    /**
     * Runs once button 0 is found up. Example: a press at tick 100 with the release seen at tick
     * 103 gives 3 <= 4, so releaseDrag runs; at tick 105 the gap is 5 and the press is just
     * dropped. The reset makes isDragTargetValid false from the next frame.
     */
    @Unique
    private void finishDrag() {
        long ticks = TaskScheduler.getTickCount();
        if (releasePending && ticks - lastReleaseTick <= 4) {
            releaseDrag();
            lastReleaseTick = ticks;
        }

        releasePending = false;
        dragging = false;
        dragTargetIndex = -1;
    }

    /**
     * True only while a drag is on, its target list is this row's own list, and the target index
     * is in range and equal to where selectedPack() now sits, meaning no shift is still pending.
     */
    @Unique
    private boolean isDragTargetValid() {
        List<class_3288> entries = this.packs();
        return dragging && dragTargetIndex > -1 && dragTargetList == this.packs()
                && dragTargetIndex < entries.size() && dragTargetIndex == entries.indexOf(this.selectedPack());
    }

    /**
     * Clears releasePending first so finishDrag cannot repeat it. Then it makes each guarded call
     * on field_19129 independently, so either, both or neither may run.
     */
    @Unique
    public void releaseDrag() {
        releasePending = false;
        if (this.field_19129.method_29661()) {
            this.field_19129.method_29656();
        }

        if (this.field_19129.method_29662()) {
            this.field_19129.method_29657();
        }
    }

    @Unique
    private static boolean isPointInBox(double x, double y, int originX, int originY, int width, int height) {
        return x >= originX && x <= originX + (double) width / 2.0 && y >= originY && y <= originY + (double) height / 2.0;
    }

    /**
     * Tests the centre of the moved row against every sibling list except the one that owns this
     * row. The centre is the row's top-left plus half the item size plus the drag offset. Example:
     * a row at (10, 40) with items 200 by 36 and offset (250, 0) gives centre (360, 58), which
     * falls inside a sibling spanning x 300 to 500 and y 0 to 300.
     */
    @Unique
    protected boolean isOverOtherList(int x, int y, double xOffset, double yOffset) {
        SlotLayoutAccessor parent = selectionList();
        double midX = x + (double) parent.feather$getItemWidth() / 2 + xOffset;
        double midY = y + (double) parent.feather$getItemHeight() / 2 + yOffset;

        List<SlotLayoutAccessor> lists = parent.feather$getParent().feather$getSelectionLists();
        for (SlotLayoutAccessor transferList : lists) {
            if (transferList == parent) continue;

            // Width and height are doubled to cancel the halving in isPointInBox.
            if (isPointInBox(
                    midX,
                    midY,
                    transferList.feather$getX(),
                    transferList.feather$getY(),
                    transferList.feather$getWidth() * 2,
                    transferList.feather$getHeight() * 2
            )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only while a drag in this list has a target index different from the selected entry's
     * current index. With mouseOver false it returns false, and updateDrag's validity check then
     * fails too. Example: target 2 with the entry at 5 gives offset 3; if all three steps run,
     * remainder 0 stores target 5, and if only two run, remainder 1 stores 4.
     */
    @Unique
    public boolean shiftDragTarget(boolean mouseOver) {
        List<class_3288> entries = this.packs();
        int secondEntry = entries.indexOf(this.selectedPack());
        if (dragging && dragTargetIndex > -1 && dragTargetIndex < entries.size() && dragTargetIndex != secondEntry
                && dragTargetList == entries) {

            if (!mouseOver) {
                return false;
            }

            int offset = secondEntry - dragTargetIndex;
            int remainder = shiftPack(offset);
            dragTargetIndex = secondEntry - remainder;
            return true;
        }

        return false;
    }

    /**
     * These instance fields are refreshed on every render. onPressStart reads them to turn the
     * click point into an offset, so a press uses the origin of the last frame drawn.
     */
    @Unique
    private int listLeft = 0;

    @Unique
    private int listTop = 0;

    @Unique
    public void setListOrigin(int left, int top) {
        listLeft = left;
        listTop = top;
    }

    /**
     * Returns true when the row must skip drawing this frame, either after a shift or after the
     * drag moves to the other list. The shift comes before the validity test because a pending
     * shift is exactly what makes that test fail. The button check ends only a drag whose target
     * is valid.
     */
    @Unique
    public boolean updateDrag(int left, int top, boolean hovered) {
        if (shiftDragTarget(hovered)) {

            return true;
        }

        if (!isDragTargetValid()) {
            return false;
        }

        if (!MouseHelper.isButtonDown(0)) {
            finishDrag();
            return false;
        }

        double mouseX = MouseHelper.getMouseX();
        double mouseY = MouseHelper.getMouseY();

        double offsetX = mouseX - listLeft - dragStartOffsetX;
        double offsetY = mouseY - listTop - dragStartOffsetY;

        if (isOverOtherList(left, top, offsetX, offsetY)) {
            class_3288 draggedEntry = selectedPack();
            List<class_3288> switchTo = otherPacks();

            // releaseDrag runs before the target changes. The new index is -1 when the entry is
            // absent from otherPacks(). Because dragTargetList is then no longer packs(), this
            // row's validity checks fail until the next press.
            releaseDrag();

            dragTargetList = switchTo;
            dragTargetIndex = dragTargetList.indexOf(draggedEntry);

            return true;
        }

        return false;
    }

    /**
     * Example: a press at x 110 with listLeft 100 stores 10, and with the cursor later at 150 the
     * offset is 150 - 100 - 10 = 40. The int cast cuts fractions toward zero. ORIGIN is returned
     * unless dragging is enabled and the target is valid, so only the dragged row moves.
     */
    @Unique
    public PackOrganizerModule.GridPosition currentDragOffset() {
        double mouseX = MouseHelper.getMouseX();
        double mouseY = MouseHelper.getMouseY();

        double offsetX = mouseX - listLeft - dragStartOffsetX;
        double offsetY = mouseY - listTop - dragStartOffsetY;

        PackOrganizerModule packOrganizer = packOrganizerProvider.get();
        if (packOrganizer != null && packOrganizer.getConfig().dragEntries && isDragTargetValid()) {
            return new PackOrganizerModule.GridPosition((int) offsetX, (int) offsetY);
        } else {
            return PackOrganizerModule.GridPosition.ORIGIN;
        }
    }

    /**
     * Returns the plain string of method_29650, the same component that is drawn as the row's
     * text.
     */
    @Override
    public String getTitle() {
        return field_19129.method_29650().getString();
    }

    /**
     * Takes over method_25343 from its start whenever the module is enabled. When the module is
     * absent or disabled, the original drawing runs untouched.
     */
    @Inject(method = "method_25343", at = @At("HEAD"), cancellable = true)
    public void renderDraggedPack(
            class_332 poseStack,
            int mouseX,
            int mouseY,
            boolean isMouseOver,
            float partialTick,
            CallbackInfo ci
    ) {
        PackOrganizerModule packOrganizer = packOrganizerProvider.get();
        if (packOrganizer == null || !packOrganizer.isEnabled()) return;

        // Once cancelled, the original body never runs, so everything the row shows must be drawn
        // below.
        ci.cancel();

        int left = this.method_46426();
        int top = this.method_46427();
        int width = this.method_25368();
        int height = this.method_25364();

        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(poseStack);
        // Every exit after this push pops once, including the early return when updateDrag skips
        // the frame.
        matrixStack.pushMatrix();

        // The origin must be stored before updateDrag, which measures the cursor from it.
        setListOrigin(left, top);

        if (updateDrag(left, top, isMouseOver)) {
            matrixStack.popMatrix();
            return;
        }

        // All later rectangles and the text are moved by this offset, which is zero for rows not
        // being dragged.
        PackOrganizerModule.GridPosition dragOffset = currentDragOffset();

        BackgroundRenderCommand.Builder rectBuilder = new BackgroundRenderCommand.Builder();
        rectBuilder.setTransform(matrixStack.createTransform());
        rectBuilder.setRectState(RenderState.OPAQUE_BLEND);

        class_3281 packCompatibility = this.field_19129.method_29648();
        if (!packCompatibility.method_14437()) {
            // This frame box starts one pixel up and left of the row and is 9 pixels narrower and
            // 1 taller. The hover highlight below reuses the same box.
            rectBuilder.setX(dragOffset.gridX + left - 1)
                    .setY(dragOffset.gridY + top - 1)
                    .setWidth(width - 9)
                    .setHeight(height + 1)
                    .setStyle(dragBackgroundStyle);
            guiRenderManagerProvider.get().submitRect(rectBuilder.build());
        }
        BoxStyle iconStyle = IconFactory.textureIcon(this.field_19129.method_30286());
        rectBuilder.setX(dragOffset.gridX + left)
                .setY(dragOffset.gridY + top)
                .setWidth(32f)
                .setHeight(32f)
                .setStyle(iconStyle);
        guiRenderManagerProvider.get().submitRect(rectBuilder.build());

        if (isMouseOver) {
            rectBuilder.setX(dragOffset.gridX + left - 1)
                    .setY(dragOffset.gridY + top - 1)
                    .setWidth(width - 9)
                    .setHeight(height + 1)
                    .setStyle(highlightStyle);
            guiRenderManagerProvider.get().submitRect(rectBuilder.build());
        }

        // The button overlays need method_20152 to be true and either the fullscreen option's
        // value or the cursor on the row.
        if (this.method_20152()) {
            if (GameOptionsWrapper.getInstance().getFullscreenOption().getValue() || isMouseOver) {
                rectBuilder.setX(dragOffset.gridX + left)
                        .setY(dragOffset.gridY + top)
                        .setWidth(32f)
                        .setHeight(32f)
                        .setStyle(highlightStyle);
                guiRenderManagerProvider.get().submitRect(rectBuilder.build());

                // j is the cursor's height within the row. Below 16 it can highlight only the up
                // sprite and above 16 only the down sprite; j equal to 16 highlights neither.
                int j = mouseY - top;

                if (!this.field_19129.method_29661()) {
                    // moveLeft puts the button column 45 pixels left of field_19130's method_25322
                    // value, and packIcon is the cursor x measured from that column. Only values
                    // strictly between 16 and 32 highlight, so 24 counts while 16 and 32 do not.
                    int moveLeft = this.field_19130.method_25322() - 45;
                    int packIcon = mouseX - (left + moveLeft);
                    Sprite packSelectSprite = null;

                    if (this.field_19129.method_29663()) {
                        if (packIcon < 32 && packIcon > 16 && j < 16) {
                            packSelectSprite = moveUpHighlightedSprite;
                        } else {
                            packSelectSprite = moveUpSprite;
                        }
                    }

                    // Checked after the up case. The up sprite is drawn first, so when both moves
                    // are possible both sprites are drawn.
                    if (this.field_19129.method_29664()) {
                        if (packSelectSprite != null) {
                            rectBuilder.setX(dragOffset.gridX + left + moveLeft)
                                    .setY(dragOffset.gridY + top)
                                    .setWidth(32f)
                                    .setHeight(32f)
                                    .setStyle(IconFactory.spriteIcon(packSelectSprite));
                            guiRenderManagerProvider.get().submitRect(rectBuilder.build());
                        }
                        if (packIcon < 32 && packIcon > 16 && j > 16) {
                            packSelectSprite = moveDownHighlightedSprite;
                        } else {
                            packSelectSprite = moveDownSprite;
                        }
                    }

                    // Draws the last sprite chosen: the down one when method_29664 is true,
                    // otherwise the up one, or nothing when neither guard holds.
                    if (packSelectSprite != null) {
                        BoxStyle buttonStyle = IconFactory.spriteIcon(packSelectSprite);
                        rectBuilder.setX(dragOffset.gridX + left + moveLeft)
                                .setY(dragOffset.gridY + top)
                                .setWidth(32f)
                                .setHeight(32f)
                                .setStyle(buttonStyle);
                        guiRenderManagerProvider.get().submitRect(rectBuilder.build());
                    }
                }
            }
        }

        // The text starts 2 pixels right of the 32-pixel icon and 1 pixel below the row top, using
        // a fresh transform from the same stack.
        guiRenderManagerProvider.get().submitText(
                new TextElement2(
                        RenderStateKey.NORMAL,
                        matrixStack.createTransform(),
                        dragOffset.gridX + left + 32 + 2,
                        dragOffset.gridY + top + 1,
                        TextSequence.ofComponent(this.field_19129.method_29650()),
                        Brushes.getDefault()
                )
        );

        matrixStack.popMatrix();
    }

    //region Click events
    @Inject(
            method = "method_25402",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5369$class_5371;method_29661()Z"
            )
    )
    public void onPressStart(class_11909 event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        double x = event.comp_4798();
        double y = event.comp_4799();
        PackOrganizerModule organizer = packOrganizerProvider.get();

        // Runs just before method_29661 is called inside method_25402. When dragging is enabled,
        // it starts a drag from the entry's current index, stores the press point relative to the
        // list origin, and marks the press as a possible click with the current tick.
        if (organizer != null && organizer.getConfig().dragEntries && organizer.isEnabled()) {
            dragging = true;
            dragTargetList = this.packs();
            dragTargetIndex = dragTargetList.indexOf(this.selectedPack());
            dragStartOffsetX = x - listLeft;
            dragStartOffsetY = y - listTop;

            lastReleaseTick = TaskScheduler.getTickCount();
            releasePending = true;
        }
    }

    @Inject(
            method = "method_25402",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_521$class_4271;method_48478()V"
            ),
            cancellable = true
    )
    public void cancelDefaultPress(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels method_25402 at its call to method_48478. That call and
        // the rest of the handler are skipped, and the press reports true.
        PackOrganizerModule organizer = packOrganizerProvider.get();
        if (organizer != null && organizer.getConfig().dragEntries && organizer.isEnabled()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "method_25402",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5369$class_5371;method_29657()V"
            ),
            cancellable = true
    )
    public void cancelDefaultRelease(CallbackInfoReturnable<Boolean> cir) {
        // Makes the same cut at the call to method_29657. releaseDrag can still make that call
        // later, when finishDrag sees a quick click.
        PackOrganizerModule organizer = packOrganizerProvider.get();
        if (organizer != null && organizer.getConfig().dragEntries && organizer.isEnabled()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "method_25402",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5369$class_5371;method_29658()V"
            )
    )
    public void afterPackMoveDown(CallbackInfoReturnable<Boolean> cir) {
        // Runs just before each method_29658 call inside method_25402. Clearing releasePending
        // here means a press that already moved the entry is not replayed by finishDrag on
        // release.
        PackOrganizerModule organizer = packOrganizerProvider.get();
        if (organizer != null && organizer.getConfig().dragEntries && organizer.isEnabled()) {
            releasePending = false;
        }
    }

    @Inject(
            method = "method_25402",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5369$class_5371;method_29659()V"
            )
    )
    public void afterPackMoveUp(CallbackInfoReturnable<Boolean> cir) {
        // Clears releasePending just before method_29659 in the same way.
        PackOrganizerModule organizer = packOrganizerProvider.get();
        if (organizer != null && organizer.getConfig().dragEntries && organizer.isEnabled()) {
            releasePending = false;
        }
    }
    //endregion
}
