/*
 * Moves and scales the subtitle overlay while the subtitles module and its HUD position are
 * enabled. Before each render, the visible entries are measured and their size and screen offset
 * are stored in the module. The original render then runs inside a pushed matrix transformed by
 * the module and is popped afterwards. When the module is missing or either flag is off, the
 * render runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Iterator;
import java.util.List;

import net.selvotro.feather.Fonts;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.SubtitlesModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_359;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_359.class)
public abstract class SubtitleOverlayMixin2 {

    /**
     * The overlay's own entry list, read by both size measurements.
     */
    @Shadow @Final
    private List<class_359.class_360> field_2183;

    @Unique
    private static final ValueHolder<SubtitlesModule> subtitlesHolder =
        ModuleRegistry2.lazy(SubtitlesModule.class);

    /**
     * 包裹字幕渲染方法，在调用前应用模块位移和缩放
     */
    @WrapMethod(method = "method_1957")
    public void wrapRenderSubtitles(class_332 pose, Operation<Void> original) {
        SubtitlesModule subtitles = subtitlesHolder.getValue();
        if (subtitles != null && subtitles.isEnabled3() && subtitles.getConfig().hudPosition.isEnabled()) {
            // 子系统位置计算
            positionSubtitles(subtitles);
            
            // 子系统变换应用上下文
            GraphicsMatrixStack matrixStack = GraphicsMatrixStack.of(pose);
            matrixStack.pushMatrix();
            subtitles.applyTransform(matrixStack);
            
            // 主流程
            original.call(pose);
            
            // 子系统变换清理
            matrixStack.popMatrix();
        } else {
            // 主流程
            original.call(pose);
        }
    }

    @Unique
    private void positionSubtitles(SubtitlesModule subtitles) {
        // Height counts every entry, shown or not, at 10 each. Width counts only entries that pass
        // method_60574.
        int height = this.computeSubtitleHeight();
        int originalWidth = this.computeSubtitleWidth();
        int width = originalWidth + 2;

        // With method_4486 returning 400 and a width of 102, xPos is 400 - 51 - 1 = 348. The
        // stored offset below is then 348 - 51 = 297.
        int xPos = class_310.method_1551().method_22683().method_4486() - width / 2 - 1;
        // With method_4502 returning 300 and 3 entries, yPos is 300 - 30 - 35 + 4 + 1 = 240.
        int yPos = class_310.method_1551().method_22683().method_4502() - height - 35 + 4 + 1;

        // Size is stored only when there is something to measure; otherwise the module keeps its
        // previous size. Offsets are updated in both cases.
        if (height != 0 && originalWidth != 0) {
            subtitles.setHeight(height);
            subtitles.setWidth(width);
        }

        subtitles.setOffsetX(xPos - width / 2);
        subtitles.setOffsetY(yPos);
    }

    @Unique
    private int computeSubtitleWidth() {
        int result = 0;
        Iterator<class_359.class_360> itr = this.field_2183.iterator();
        double displayTime = class_310.method_1551().field_1690.method_48191().method_41753();

        while (itr.hasNext()) {
            class_359.class_360 text = itr.next();
            if (!text.method_60574()) continue;

            // The widest shown line sets the base width.
            result = Math.max(result, Fonts.textWidth(text.method_1960()));
        }

        // With no shown entries the width is 0, and the marker padding below is not added.
        if (result == 0) return 0;

        // Adds room for the "<" and ">" markers, each followed by a space, on top of the widest
        // line.
        result += Fonts.stringWidth("<");
        result += Fonts.stringWidth(" ");
        result += Fonts.stringWidth(">");
        result += Fonts.stringWidth(" ");

        return result;
    }

    @Unique
    private int computeSubtitleHeight() {
        return this.field_2183.size() * 10;
    }
}
