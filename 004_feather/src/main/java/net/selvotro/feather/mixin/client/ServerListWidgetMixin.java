/*
 * Extends the server list widget so ServerListTweaks can reshape it: setup runs once construction
 * ends, and refreshEntries runs after each vanilla refresh. Through HeaderShifter and
 * ServerEntryContainer, it exposes the entry lists, entry creation, ping-queue clearing and header
 * shifting. It also overrides scroll capping and click handling. The getters return the shadowed
 * lists themselves, so changes made through them or through addOnlineEntry show up in the widget.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.selvotro.feather.OnlineEntry;
import net.selvotro.feather.HeaderShifter;
import net.selvotro.feather.ServerEntryContainer;
import net.selvotro.feather.ServerlistInfoProvider;
import net.selvotro.feather.ServerListTweaks;
import net.selvotro.feather.ServerEntryClickHandler;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4267;
import net.minecraft.class_4280;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_4267.class)
public abstract class ServerListWidgetMixin
        extends class_4280<class_4267.class_504>
        implements HeaderShifter, ServerEntryContainer {
    @Mutable
    @Shadow
    @Final
    private List<class_4267.class_4270> field_19109;

    @Mutable
    @Shadow
    @Final
    private List<class_4267.class_4269> field_19111;

    @Shadow
    @Final
    private class_500 field_19108;

    @Shadow
    @Final
    private static ThreadPoolExecutor field_19105;

    @Shadow
    protected abstract void method_20131();

    public ServerListWidgetMixin(class_310 minecraftClient, int width, int height, int y, int itemHeight) {
        super(minecraftClient, width, height, y, itemHeight);
    }

    @Inject(at = @At("TAIL"), method = "<init>")
    public void onConstructed(class_500 screen, class_310 client, int width, int height, int top,
                              int itemHeight, CallbackInfo ci) {
        ServerListTweaks.setup((class_4267) (Object) this);
    }

    /**
     * Runs at the end of the vanilla refresh, so ServerListTweaks.refreshEntries works on entries
     * the vanilla code has already built.
     */
    @Inject(method = "refreshEntries", at = @At("TAIL"), cancellable = true)
    private void onRefreshEntries(CallbackInfo ci) {
        ci.cancel();
        ServerListTweaks.refreshEntries((class_4267) (Object) this);
    }

    @Override
    public class_4267.class_4270 createServerEntry(String name, String ip) {
        // Builds an entry bound to this widget and the owning screen field_19108, from a new
        // class_642 holding the given name and address.
        return new class_4267.class_4270((class_4267) (Object) this, field_19108,
                new class_642(name, ip, class_642.class_8678.field_45611));
    }

    @Override
    public void updateEntryRendering() {
        method_20131();
    }

    @Override
    public void resetPingUpdates() {
        // Empties the shared executor's queue one waiting task at a time. Tasks already running
        // are not touched.
        for (Runnable task : field_19105.getQueue()) {
            field_19105.remove(task);
        }
    }

    @Override
    public List<class_4267.class_4270> getOnlineEntries() {
        return field_19109;
    }

    @Override
    public List<class_4267.class_4269> getNetworkEntries() {
        return field_19111;
    }

    @Override
    public void hideHeaderAndShift() {
        method_46419(50);

        // Shift by 18 and scroll back to the top
        field_22759 -= 18;
        method_44382(0.0);
    }

    /**
     * Caps the result to the max scroll value.
     */
    @Override
    public double method_44387() {
        // For example, if super returns 130 and method_44390 returns 100, then 100 is returned.
        // Values at or below the cap pass through unchanged.
        double value = super.method_44387();
        int max = method_44390();
        return value > max ? max : value;
    }

    /**
     * Lets the clicked server entry handle the click before the default handling.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        event.method_74245();

        // The hit test uses a point 20 to the right of the cursor, so a click at x 100 looks up
        // the entry at x 120. Anything that is not a class_4270 gets the default handling.
        if (!(method_25308(mouseX + 20d, mouseY) instanceof class_4267.class_4270 entry)) {
            return super.method_25402(event, doubleClick);
        }

        // A true result means the handler consumed the click. A false result falls back to the
        // default handling of the same event.
        if (ServerEntryClickHandler.handleClick(((ServerlistInfoProvider) entry).feather$getServerlistEntryInfo(), entry, mouseX, mouseY)) {
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void addOnlineEntry(OnlineEntry onlineEntry) {
        field_19109.add(onlineEntry.entry);
    }

    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }
}
