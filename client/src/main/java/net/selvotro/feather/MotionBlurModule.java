package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.MOTION_BLUR,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.motionblur",
                iconUrl = "https://assets.cdn.example/game/mods/motionblur.svg",
                description = "feather.moduledescription.motionblur",
                sides = Module.Category.PVP
        )
)
public class MotionBlurModule extends ModBase<MotionBlurModule.Settings> implements RenderFeature {

    private final class_310 client;

    // The blur as a pass of the frame's render graph, queued while the module is on.
    private final MotionBlurEffect effect;

    @Nullable
    private MotionBlurPipeline pipeline;

    private boolean pipelineFailed = false;

    @Inject
    MotionBlurModule(class_310 client, FrameExecutor frameExecutor, LayoutManager layoutManager, PostProcessPasses postEffectUtil) {
        this.client = client;
        this.effect = new MotionBlurEffect(layoutManager, postEffectUtil);
        frameExecutor.getPassRegistry().register(this);
    }

    @Override
    public void initialize() {
        // The blur is drawn as the render graph's pass (bind): an immediate draw at the end of the
        // render tick, as updateBlur makes it, falls outside the graph's raster passes.
    }

    @Override
    public String getName() {
        return "feather:motion_blur";
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // No blur is drawn while the module is off or client.field_1755 is set.
        if (!isEnabled() || client.field_1755 != null) {
            return;
        }
        queue.enqueue(RenderPhase.GUI_START, effect, new MotionBlurEffect.MotionBlurSettings((float) settings.blurAmount), Integer.MIN_VALUE);
    }

    @Override
    public void close() {
        effect.close();
    }

    @Override
    public void onReload() {
        // Settings are pushed on every reload, so blur amount changes take effect without
        // rebuilding the pipeline.
        if (pipeline == null) return;
        pipeline.applySettings(settings);
    }

    @Override
    public void onUnload() {
        // Closing and nulling the pipeline lets a later enable build a fresh one.
        if (pipeline == null) return;
        pipeline.close();
        pipeline = null;
    }

    private void updateBlur() {
        if (!isEnabled()) return;

        // No blur is drawn while client.field_1755 is set.
        if (client.field_1755 != null) return;

        // After one failed construction, the pipeline is never retried for the lifetime of this
        // module.
        if (pipelineFailed) return;
        if (pipeline == null) {
            try {
                pipeline = new MotionBlurPipeline();
                pipeline.applySettings(settings);
            } catch (Throwable e) {
                pipelineFailed = true;
                FeatherLog.FeatherLogger.warn("MotionBlur", "Unable to load color saturation pipeline");
            }
            // The call that creates the pipeline returns without drawing. Rendering starts on the
            // next call.
            return;
        }

        if (class_310.method_1551().method_1522() == null) return;

        pipeline.render(class_310.method_1551().method_1522());
    }


    /**
     * blurAmount runs from 0 to 100 and defaults to 50.
     */
    public static class Settings extends ModuleConfig {
        @SettingInfo(
                key = "blurAmount",
                translationKey = "feather.modules.motionblur.blurAmount",
                defaultValue = "50",
                order = @Order(value = 0)
        )
        @Range(min = 0, max = 100)
        public double blurAmount;
    }

}
