/*
 * Takes over drawing of resource pack selection entries and adds dragging within a list and
 * between lists, active only while the PackOrganizerModule is enabled; dragging also needs its
 * dragEntries setting. Drag state lives in static fields, so one drag is shared by all entries.
 * onMouseDown records the grab, then each entry's render calls tryStartDrag. That call steps a
 * hovered entry toward dragIndex, or, on the dragged entry, moves its pack to the other list when
 * the entry's center crosses into it, or ends the drag once mouse button 0 is up. Injections into
 * the click method (method_25402) stop vanilla from acting on the press and replace its hit-test
 * constants. Drawing is queued through Renderer with PlacedElement and Placement.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.GuiIcon;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.Identifiers;
import net.selvotro.feather.GameOptionsWrapper;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.PackOrganizerModule;
import net.selvotro.feather.PackSourceProvider;
import net.selvotro.feather.Placement;
import net.selvotro.feather.RenderLayer;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Renderer;
import net.selvotro.feather.SelectionListEntry;
import net.selvotro.feather.ShapeStyle;
import net.selvotro.feather.TaskScheduler;
import net.selvotro.feather.PlacedElement;
import net.selvotro.feather.Backgrounds;
import net.selvotro.feather.TextureFactory;
import net.selvotro.feather.Titled;
import net.selvotro.feather.ValueKey;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_521;
import net.minecraft.class_5369;
import net.minecraft.class_5481;
import net.minecraft.class_5489;
import net.minecraft.class_8021;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_521.class_4271.class)
public abstract class TransferableSelectionListMixin implements Titled, class_8021 {

    /**
     * 拖拽组件配置提供者。
     */
    @Unique
    private static final Provider<PackOrganizerModule> configProvider = GuiceServices.getProvider(PackOrganizerModule.class);

    /**
     * 原版资源包图标贴图。
     */
    @Unique
    private static final class_2960 resourcePacksTexture = Identifiers.minecraftId("textures/gui/resource_packs.png");

    /**
     * 资源包上移按钮默认贴图。
     */
    @Unique
    private static final GuiIcon moveUpSprite = new GuiIcon(
            Identifiers.minecraftId("transferable_list/move_up"),
            resourcePacksTexture,
            96,
            0,
            32,
            32
    );

    /**
     * 资源包上移按钮悬停贴图。
     */
    @Unique
    private static final GuiIcon moveUpHighlightedSprite = new GuiIcon(
            Identifiers.minecraftId("transferable_list/move_up_highlighted"),
            resourcePacksTexture,
            96,
            32,
            32,
            32
    );

    /**
     * 资源包下移按钮默认贴图。
     */
    @Unique
    private static final GuiIcon moveDownSprite = new GuiIcon(
            Identifiers.minecraftId("transferable_list/move_down"),
            resourcePacksTexture,
            64,
            0,
            32,
            32
    );

    /**
     * 资源包下移按钮悬停贴图。
     */
    @Unique
    private static final GuiIcon moveDownHighlightedSprite = new GuiIcon(
            Identifiers.minecraftId("transferable_list/move_down_highlighted"),
            resourcePacksTexture,
            64,
            32,
            32,
            32
    );

    /**
     * 自定义渲染队列提供者。
     */
    private static final Provider<Renderer> renderQueueProvider = GuiceServices.getProvider(Renderer.class);

    /**
     * 不兼容条目的背景颜色状态。
     */
    @Unique
    private static final ShapeStyle shadowColor = Backgrounds.solidColor(0xFF770000);

    /**
     * 条目悬停颜色状态。
     */
    @Unique
    private static final ShapeStyle hoverColor = Backgrounds.rgba(0xFF, 0xFF, 0xFF, 50);

    /**
     * 半透明遮罩颜色状态。
     */
    @Unique
    private static final ShapeStyle overlayColor = Backgrounds.solidColor(0xA0909090);

    /**
     * 按下时鼠标相对条目的偏移 X。
     */
    @Unique
    private static double dragOffsetX = 0f;

    /**
     * 按下时鼠标相对条目的偏移 Y。
     */
    @Unique
    private static double dragOffsetY = 0f;

    /**
     * 当前拖拽条目索引。
     */
    @Unique
    private static int dragIndex = -1;

    /**
     * 当前拖拽条目来源列表。
     */
    @Unique
    @Nullable
    private static List<class_3288> dragSourceList = null;

    /**
     * 条目当前是否正在拖动。
     */
    @Unique
    private static boolean dragActive = false;

    /**
     * 条目当前是否正在等待点击执行。
     */
    @Unique
    private static boolean dragPending = false;

    /**
     * 保存拖拽开始的 tick。
     */
    @Unique
    private static long dragStartTime = 0L;

    /**
     * 保存当前条目 X 坐标。
     */
    @Unique
    private int listOffsetX = 0;

    /**
     * 保存当前条目 Y 坐标。
     */
    @Unique
    private int listOffsetY = 0;

    /**
     * 当前条目对应的资源包模型条目。
     */
    @Shadow @Final private class_5369.class_5371 field_19129;

    /**
     * 条目所属的资源包列表。
     */
    @Shadow @Final private class_521 field_19130;

    /**
     * 资源包名称显示文本。
     */
    @Shadow @Final private class_5481 field_26590;

    /**
     * 资源包描述显示文本。
     */
    @Shadow @Final private class_5489 field_26591;

    /**
     * 游戏客户端实例。
     */
    @Shadow @Final protected class_310 field_19128;

    /**
     * 不兼容时的名称显示文本。
     */
    @Shadow @Final private class_5481 field_26784;

    /**
     * 不兼容时的描述显示文本。
     */
    @Shadow @Final private class_5489 field_26785;

    /**
     * method_20152 gates the icon tint and the move sprites in onRenderContent.
     */
    @Shadow
    protected abstract boolean method_20152();

    /**
     * 获取当前可用资源包列表。
     *
     * @return 资源包列表。
     */
    @Unique
    protected List<net.minecraft.class_3288> getPackList() {
        // The cast assumes field_19129 implements PackSourceProvider; if it does not, a
        // ClassCastException is thrown. isDragReady and tryMoveDragIndex compare lists by
        // identity, so these getters must return the same list object across calls for a drag to
        // continue.
        return ((PackSourceProvider) field_19129).getPacks();
    }

    /**
     * 获取另一侧资源包列表。
     *
     * @return 资源包列表。
     */
    @Unique
    protected List<net.minecraft.class_3288> getOtherPackList() {
        return ((PackSourceProvider) field_19129).getOtherPacks();
    }

    /**
     * 获取当前被选中的资源包。
     *
     * @return 资源包。
     */
    @Unique
    protected net.minecraft.class_3288 getSelectedPack() {
        // The pack comes from this entry's own field_19129, so comparing its index with dragIndex
        // tells whether this entry holds the dragged pack.
        return ((PackSourceProvider) field_19129).getPack();
    }

    /**
     * 获取当前所属的选择列表。
     *
     * @return 选择列表。
     */
    @Unique
    protected SelectionListEntry getSelectionListEntry() {
        // Also a cast, which assumes field_19130 implements SelectionListEntry.
        return (SelectionListEntry) field_19130;
    }

    /**
     * 按指定偏移移动当前选中条目。
     *
     * @param offset 目标偏移。
     * @return 未能完成的剩余偏移。
     */
    @Unique
    protected int moveSelectionBy(int offset) {
        // Returns the part of offset not carried out: each successful step moves it one toward
        // zero, and the first refused step stops the loop. Positive offsets use the method_29663
        // check with method_29658, negative ones method_29664 with method_29659. For example,
        // offset 3 with only two steps allowed returns 1; offset -2 with both allowed returns 0;
        // offset 0 returns 0 with no calls.
        int i = offset;
        if (offset >= 0) {
            for (int n = 0; n < offset; n++) {
                if (this.field_19129.method_29663()) {
                    this.field_19129.method_29658();
                    i--;
                    continue;
                }

                break;
            }
        } else {
            for (int n1 = 0; n1 < -offset; n1++) {
                if (this.field_19129.method_29664()) {
                    this.field_19129.method_29659();
                    i++;
                    continue;
                }

                break;
            }
        }

        return i;
    }

    /**
     * 结束拖拽并在需要时补发最后一次移动。
     */
    @Unique
    private void endDrag() {
        // A press that ends within 4 ticks counts as a click. Pressed at tick 100 and ended at
        // tick 103 (3 ≤ 4), the pending move is applied; ended at tick 105, it is not. Either way
        // the flags and dragIndex are reset, while dragSourceList and the offsets keep their
        // values until the next press.
        long time = TaskScheduler.getTickCount();
        if (dragPending && time - dragStartTime <= 4L) {
            applyPendingMove();
            dragStartTime = time;
        }

        dragPending = false;
        dragActive = false;
        dragIndex = -1;
    }

    /**
     * 判断当前条目是否已经准备好执行拖拽。
     *
     * @return 是否可拖拽。
     */
    @Unique
    private boolean isDragReady() {
        // True only on the entry holding the dragged pack. A drag must be active, dragSourceList
        // must be this entry's list object (compared with ==), and dragIndex must be in range and
        // equal this entry's pack index.
        List<net.minecraft.class_3288> packList = getPackList();
        return dragActive
                && dragIndex > -1
                && dragSourceList == getPackList()
                && dragIndex < packList.size()
                && dragIndex == packList.indexOf(getSelectedPack());
    }

    /**
     * 执行当前待处理的条目移动。
     */
    @Unique
    public void applyPendingMove() {
        // dragPending is cleared first so a later endDrag does not apply the move again. The two
        // checks are separate, so both actions can run in one call when both conditions hold.
        dragPending = false;
        if (this.field_19129.method_29661()) {
            this.field_19129.method_29656();
        }

        if (this.field_19129.method_29662()) {
            this.field_19129.method_29657();
        }
    }

    /**
     * 判断指定点是否命中矩形。
     *
     * @param x X 坐标。
     * @param y Y 坐标。
     * @param rectX 矩形 X。
     * @param rectY 矩形 Y。
     * @param width 宽度。
     * @param height 高度。
     * @return 是否命中。
     */
    @Unique
    private static boolean containsPoint(double x, double y, int rectX, int rectY, int width, int height) {
        // Only the top-left quarter counts, and edges are inclusive. A rectangle at (0, 0) of 100
        // × 40 contains points with x from 0 to 50 and y from 0 to 20.
        return x >= rectX && x <= rectX + ((double) width / 2) && y >= rectY && y <= rectY + ((double) height / 2);
    }

    /**
     * 判断拖拽条目当前是否悬停到了另一列表区域。
     *
     * @param x 列表 X。
     * @param y 列表 Y。
     * @param offsetX 鼠标相对偏移 X。
     * @param offsetY 鼠标相对偏移 Y。
     * @return 是否悬停到了另一列表。
     */
    @Unique
    protected boolean isHoveringOtherList(int x, int y, double offsetX, double offsetY) {
        SelectionListEntry selectionListEntry = getSelectionListEntry();
        // The test point is the dragged item's center: its left x plus half the item width plus
        // the drag offset, e.g. 10 + 200 / 2 + 150 = 260.
        double newX = (double) x + ((double) selectionListEntry.feather$getItemWidth() / 2) + offsetX;
        double newY = (double) y + ((double) selectionListEntry.feather$getItemHeight() / 2) + offsetY;

        // Every other list of the same parent is tested and the first hit returns true; the
        // entry's own list is skipped.
        for (SelectionListEntry other : selectionListEntry.feather$getParent().feather$getSelectionLists()) {
            if (other == selectionListEntry) {
                continue;
            }

            // Width and height are doubled to undo the halving in containsPoint, so the full
            // size counts.
            if (containsPoint(
                    newX,
                    newY,
                    other.feather$getX(),
                    other.feather$getY(),
                    other.feather$getWidth() * 2,
                    other.feather$getHeight() * 2)
            ) {
                return true;
            }
        }

        return false;
    }

    /**
     * 尝试根据拖拽状态调整 dragIndex。
     *
     * @param hovered 是否悬停。
     * @return 是否完成过拖拽状态更新。
     */
    @Unique
    public boolean tryMoveDragIndex(boolean hovered) {
        // Acts only on a hovered entry other than the dragged one, in the same list. An inactive
        // drag, an out-of-range dragIndex, an index equal to dragIndex or a different source list
        // returns false.
        List<net.minecraft.class_3288> packList = getPackList();
        int packIndex = packList.indexOf(getSelectedPack());
        if (!dragActive || dragIndex <= -1 || dragIndex >= packList.size() || dragIndex == packIndex || dragSourceList != packList) {
            return false;
        }

        if (!hovered) {
            return false;
        }

        // This entry is moved packIndex - dragIndex steps, and dragIndex becomes the point where
        // the steps stopped. From dragIndex 2 with this entry at 5, three successful steps give 5
        // - 0 = 5; only one step gives 5 - 2 = 3.
        dragIndex = packIndex - this.moveSelectionBy(packIndex - dragIndex);
        return true;
    }

    /**
     * 保存当前条目坐标，供拖拽预览使用。
     *
     * @param offsetX 当前条目 X。
     * @param offsetY 当前条目 Y。
     */
    @Unique
    public void setListOffset(int offsetX, int offsetY) {
        this.listOffsetX = offsetX;
        this.listOffsetY = offsetY;
    }

    /**
     * 尝试推进条目拖拽。
     *
     * @param x 当前条目 X。
     * @param y 当前条目 Y。
     * @param hovered 指定条目是否悬停。
     * @return 是否需要跳过本次绘制。
     */
    @Unique
    public boolean tryStartDrag(int x, int y, boolean hovered) {
        // 优先处理列表内排序切换
        if (tryMoveDragIndex(hovered)) {
            // A reorder step ends this frame's work, and onRenderContent then skips drawing this
            // entry.
            return true;
        }

        if (!isDragReady()) {
            return false;
        }

        // The drop is detected here, during the dragged entry's render, by polling mouse button 0
        // rather than from a release event.
        if (!MouseHelper.isButtonDown(0)) {
            endDrag();
            return false;
        }

        double scaledMouseX = MouseHelper.getScaledMouseX();
        double scaledMouseY = MouseHelper.getScaledMouseY();
        // The offset is how far the grab point has moved. An entry at y 50, grabbed with
        // dragOffsetY 8 and the mouse now at 120, gives 120 - 50 - 8 = 62.
        if (isHoveringOtherList(x, y, scaledMouseX - listOffsetX - dragOffsetX, scaledMouseY - listOffsetY - dragOffsetY)) {
            net.minecraft.class_3288 dragging = getSelectedPack();
            List<net.minecraft.class_3288> otherList = getOtherPackList();

            // The pending action is applied before the switch. dragSourceList and dragIndex are
            // then rebased on the other list captured above, so isDragReady keeps tracking the
            // same pack after it changes lists.
            applyPendingMove();
            dragSourceList = otherList;
            dragIndex = dragSourceList.indexOf(dragging);
            return true;
        }

        return false;
    }

    /**
     * 获取当前拖拽条目的显示偏移。
     *
     * @return 当前拖拽偏移。
     */
    @Unique
    public PackOrganizerModule.GridPosition getDragOffset() {
        double scaledMouseX = MouseHelper.getScaledMouseX();
        double scaledMouseY = MouseHelper.getScaledMouseY();
        // Same offset formula as in tryStartDrag; the int casts below truncate it, so 62.9 becomes
        // 62.
        double offsetX = scaledMouseX - listOffsetX - dragOffsetX;
        double offsetY = scaledMouseY - listOffsetY - dragOffsetY;

        PackOrganizerModule.PackOrganizerSettings settings = configProvider.get().getConfig();
        // Entries that are not being dragged, or any entry while dragEntries is off, get ORIGIN
        // and draw in place.
        if (settings.dragEntries && isDragReady()) {
            return new PackOrganizerModule.GridPosition((int) offsetX, (int) offsetY);
        }

        return PackOrganizerModule.GridPosition.ORIGIN;
    }

    @Override
    public String getTitle() {
        // The title is the string form of method_29650 on this entry's field_19129.
        return this.field_19129.method_29650().getString();
    }

    /**
     * 接管资源包选择条目的绘制。
     *
     * @param g 图形上下文。
     * @param mouseX 鼠标 X。
     * @param mouseY 鼠标 Y。
     * @param hovered 条目是否悬停。
     * @param delta 渐变系数。
     * @param ci 回调信息。
     */
    @Inject(method = "method_25343", at = @At("HEAD"), cancellable = true)
    public void onRenderContent(class_332 g, int mouseX, int mouseY, boolean hovered, float delta, CallbackInfo ci) {
        PackOrganizerModule configModule = configProvider.get();
        // A missing or disabled module returns without cancelling, so vanilla drawing runs
        // untouched.
        if (configModule == null || !configModule.isEnabled()) {
            return;
        }

        // Cancelled before anything is drawn, so from here on all visuals come from the Renderer
        // queue.
        ci.cancel();
        int x = method_46426();
        int y = method_46427();
        int width = this.method_25368();
        int height = this.method_25364();

        RenderMatrices.beginDraw(g);
        // Both pairs, beginDraw/popPose and pushStack/popStack, are closed on the early return
        // below as well as at the end.
        RenderMatrices.pushStack();
        // Stored every frame so onMouseDown computes the grab offset from the position last drawn.
        setListOffset(x, y);
        if (tryStartDrag(x, y, hovered)) {
            RenderMatrices.popStack();
            RenderMatrices.popPose();
            return;
        }

        PackOrganizerModule.GridPosition dragOffset = getDragOffset();
        Matrix4f matrix4f = RenderMatrices.currentModelMatrix();

        PlacedElement.PlacedElementBuilder builder = new PlacedElement.PlacedElementBuilder();
        // Each element gets its own copy of the current matrix, so later changes to the stack do
        // not move elements already queued.
        builder.setMatrix(new Matrix4f(matrix4f));
        builder.setKey(RenderLayer.WITH_CATEGORY);

        if (!this.field_19129.method_29648().method_14437()) {
            // The background starts one pixel up and left of the entry: width 220 and height 36
            // give a 211 × 37 rectangle at (x - 1, y - 1).
            builder.setX(dragOffset.gridX + x - 1)
                    .setY(dragOffset.gridY + y - 1)
                    .setWidth(width - 9)
                    .setHeight(height + 1)
                    .setState(shadowColor);
            renderQueueProvider.get().renderElement(builder.build());
        }

        ShapeStyle backing = Backgrounds.texture(this.field_19129.method_30286());
        // The builder is reused; every element overwrites position, size and state before build.
        builder.setX(dragOffset.gridX + x).setY(dragOffset.gridY + y).setWidth(32).setHeight(32).setState(backing);
        renderQueueProvider.get().renderElement(builder.build());

        // Drawn after the icon so the translucent hover tint (alpha 50) covers it too.
        if (hovered) {
            builder.setX(dragOffset.gridX + x - 1)
                    .setY(dragOffset.gridY + y - 1)
                    .setWidth(width - 9)
                    .setHeight(height + 1)
                    .setState(hoverColor);
            renderQueueProvider.get().renderElement(builder.build());
        }

        class_5481 class5481 = this.field_26590;
        class_5489 class5489 = this.field_26591;

        // The icon overlay and the move sprites appear only when method_20152 is true and either
        // the touchscreen option (method_42446, which getFullscreenOption wraps) is on or the entry is hovered.
        if (this.method_20152() && (GameOptionsWrapper.getInstance().getFullscreenOption().getValue() || hovered)) {
            // Tints the 32 × 32 icon square again, on top of the earlier hover tint.
            builder.setX(dragOffset.gridX + x)
                    .setY(dragOffset.gridY + y)
                    .setWidth(32)
                    .setHeight(32)
                    .setState(hoverColor);
            renderQueueProvider.get().renderElement(builder.build());

            // Relative to the unshifted entry, not to the drag-shifted drawing.
            int mouseXRelative = mouseX - x;
            int mouseYRelative = mouseY - y;

            if (!this.field_19129.method_29648().method_14437()) {
                // Only the name line (class5481) is drawn below, so this swap changes the visible
                // title.
                class5481 = this.field_26784;
                class5489 = this.field_26785;
            }

            if (!this.field_19129.method_29661()) {
                // k is the sprites' x within the entry, and l is the mouse x relative to it. A
                // list width of 260 gives k = 215, and a relative mouse x of 240 gives l = 25,
                // inside the highlight band 16 < l < 32.
                int k = this.field_19130.method_25322() - 45;
                int l = mouseXRelative - k;
                GuiIcon uv = null;

                if (this.field_19129.method_29663()) {
                    // With l in the band, a relative y below 16 highlights the up sprite and one
                    // above 16 highlights the down sprite; y exactly 16 highlights neither.
                    if (l < 32 && l > 16 && mouseYRelative < 16) {
                        uv = moveUpHighlightedSprite;
                    } else {
                        uv = moveUpSprite;
                    }
                }

                // This check runs second. The up sprite is drawn first, so when both apply both
                // sprites are drawn.
                if (this.field_19129.method_29664()) {
                    if (uv != null) {
                        builder.setX(dragOffset.gridX + x + k)
                                .setY(dragOffset.gridY + y)
                                .setWidth(32)
                                .setHeight(32)
                                .setState(Backgrounds.gradient(uv));
                        renderQueueProvider.get().renderElement(builder.build());
                    }
                    if (l < 32 && l > 16 && mouseYRelative > 16) {
                        uv = moveDownHighlightedSprite;
                    } else {
                        uv = moveDownSprite;
                    }
                }

                // Draws whichever sprite was chosen last: the down sprite when method_29664 holds,
                // otherwise the up sprite.
                if (uv != null) {
                    ShapeStyle ts = Backgrounds.gradient(uv);
                    builder.setX(dragOffset.gridX + x + k)
                            .setY(dragOffset.gridY + y)
                            .setWidth(32)
                            .setHeight(32)
                            .setState(ts);
                    renderQueueProvider.get().renderElement(builder.build());
                }
            }
        }

        // Only the name text is queued. It sits 34 pixels right of the entry (the 32-pixel icon
        // plus a gap of 2) and one pixel lower, shifted by the same drag offset.
        Placement placement = new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                dragOffset.gridX + x + 32 + 2,
                dragOffset.gridY + y + 1,
                FormattedText.fromOrdered(class5481),
                TextureFactory.getEmptyTexture()
        );
        renderQueueProvider.get().renderText(placement);

        // Pops in reverse order of the pushes above.
        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    /**
     * 在鼠标按下时记录拖拽起点。
     *
     * @param mouseButtonEvent 鼠标点击事件。
     * @param doubleClick 是否为双击。
     * @param cir 回调信息。
     */
    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5369$class_5371;method_29661()Z"))
    public void onMouseDown(class_11909 mouseButtonEvent, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // Runs inside the click method just before its method_29661 call, so it fires only for
        // presses that reach that point.
        double mouseX = mouseButtonEvent.comp_4798();
        double mouseY = mouseButtonEvent.comp_4799();

        PackOrganizerModule dragHandler = configProvider.get();
        if (dragHandler == null) {
            return;
        }

        PackOrganizerModule.PackOrganizerSettings settings = dragHandler.getConfig();
        if (!settings.dragEntries || !dragHandler.isEnabled()) {
            return;
        }

        // The state is static, so a press on any entry replaces any drag already under way.
        dragActive = true;
        dragSourceList = getPackList();
        dragIndex = dragSourceList.indexOf(getSelectedPack());
        // The grab offset uses the position stored by the last render: an entry drawn at (10, 50)
        // and pressed at (40, 58) gives (30, 8).
        dragOffsetX = mouseX - (double) this.listOffsetX;
        dragOffsetY = mouseY - (double) this.listOffsetY;
        dragStartTime = TaskScheduler.getTickCount();
        // Set so that a release within 4 ticks lets endDrag apply the press as a click.
        dragPending = true;
    }

    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_521$class_4271;method_48478()V"), cancellable = true)
    public void cancelClickOnPack(CallbackInfoReturnable<Boolean> cir) {
        PackOrganizerModule dragHandler = configProvider.get();
        if (dragHandler == null) {
            return;
        }

        PackOrganizerModule.PackOrganizerSettings settings = dragHandler.getConfig();
        if (settings.dragEntries && dragHandler.isEnabled()) {
            // Returning true skips the rest of the click method before method_48478 runs. The
            // press can then act through applyPendingMove on a quick release.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5369$class_5371;method_29657()V"), cancellable = true)
    public void cancelClickOnUnselect(CallbackInfoReturnable<Boolean> cir) {
        PackOrganizerModule dragHandler = configProvider.get();
        if (dragHandler == null) {
            return;
        }

        PackOrganizerModule.PackOrganizerSettings settings = dragHandler.getConfig();
        if (settings.dragEntries && dragHandler.isEnabled()) {
            // Same as above, here before the method_29657 call.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5369$class_5371;method_29659()V"))
    public void onMoveUpClick(CallbackInfoReturnable<Boolean> cir) {
        PackOrganizerModule dragHandler = configProvider.get();
        if (dragHandler == null) {
            return;
        }

        PackOrganizerModule.PackOrganizerSettings settings = dragHandler.getConfig();
        if (settings.dragEntries && dragHandler.isEnabled()) {
            // The vanilla call still runs; clearing dragPending stops endDrag from applying a
            // second action for the same press.
            dragPending = false;
        }
    }

    @Inject(method = "method_25402", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5369$class_5371;method_29658()V"))
    public void onMoveDownClick(CallbackInfoReturnable<Boolean> cir) {
        PackOrganizerModule dragHandler = configProvider.get();
        if (dragHandler == null) {
            return;
        }

        PackOrganizerModule.PackOrganizerSettings settings = dragHandler.getConfig();
        if (settings.dragEntries && dragHandler.isEnabled()) {
            // Same as for method_29659, here before method_29658.
            dragPending = false;
        }
    }

    /**
     * With no ordinal, every 32.0 double constant in the click method becomes the list's
     * method_25322 value while the module is enabled.
     */
    @ModifyConstant(method = "method_25402", constant = @Constant(doubleValue = 32.0))
    private double modifyClickHeight(double value) {
        PackOrganizerModule configModule = configProvider.get();
        if (configModule != null && configModule.isEnabled()) {
            return this.field_19130.method_25322();
        }

        return value;
    }

    /**
     * The 16.0 constants with ordinals 0, 1 and 3 become method_25322 minus 30, so a width of 260
     * gives 230; ordinal 2 keeps its value.
     */
    @ModifyConstant(method = "method_25402", constant = @Constant(doubleValue = 16.0, ordinal = 0))
    private double modifyClickOffsetTop(double value) {
        PackOrganizerModule configModule = configProvider.get();
        if (configModule != null && configModule.isEnabled()) {
            return this.field_19130.method_25322() - 30;
        }

        return value;
    }

    @ModifyConstant(method = "method_25402", constant = @Constant(doubleValue = 16.0, ordinal = 1))
    private double modifyClickOffsetBottom(double value) {
        PackOrganizerModule configModule = configProvider.get();
        if (configModule != null && configModule.isEnabled()) {
            // Same replacement, for ordinal 1.
            return this.field_19130.method_25322() - 30;
        }

        return value;
    }

    @ModifyConstant(method = "method_25402", constant = @Constant(doubleValue = 16.0, ordinal = 3))
    private double modifyClickOffsetExtra(double value) {
        PackOrganizerModule configModule = configProvider.get();
        if (configModule != null && configModule.isEnabled()) {
            // Same replacement, for ordinal 3.
            return this.field_19130.method_25322() - 30;
        }

        return value;
    }

}
