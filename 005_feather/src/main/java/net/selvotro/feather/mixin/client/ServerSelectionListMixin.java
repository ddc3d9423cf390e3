/*
 * Extends the server selection list with hooks that ServerListHelper and related helpers use. The
 * end of the constructor attaches the list to ServerListHelper. Each refreshEntries run ends by
 * passing the list and its pinnedEntries map to ServerListHelper.refreshPinned. The accessor
 * methods expose the shadowed online and network lists, build server entries, clear queued ping
 * tasks and shift the header, and clicks on server entries are offered to ServerDeleteHelper
 * first.
 */
package net.selvotro.feather.mixin.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.selvotro.feather.OnlineEntryHolder;
import net.selvotro.feather.PinnedListAccessor;
import net.selvotro.feather.ServerDeleteHelper;
import net.selvotro.feather.ServerEntryAccess;
import net.selvotro.feather.ServerKeys;
import net.selvotro.feather.ServerListAccessor;
import net.selvotro.feather.ServerListHelper;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4267;
import net.minecraft.class_4280;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4267.class)
public abstract class ServerSelectionListMixin extends class_4280<class_4267.class_504> implements ServerListAccessor, PinnedListAccessor {

    Map<ServerKeys.Key, class_4267.class_4270> pinnedEntries = new HashMap<>();
    @Shadow
    @Mutable
    @Final
    private List<class_4267.class_4270> field_19109;
    @Shadow
    @Mutable
    @Final
    private List<class_4267.class_4269> field_19111;
    @Shadow
    @Final
    private class_500 field_19108;
    @Shadow
    @Final
    private static ThreadPoolExecutor field_19105;

    public ServerSelectionListMixin(class_310 minecraft, int x, int y, int width, int height) {
        super(minecraft, x, y, width, height);
    }

    @Shadow
    protected abstract void method_20131();

    @Inject(method = "<init>", at = @At("TAIL"))
    public void afterInit(class_500 multiplayerScreen, class_310 minecraft, int x, int y, int width, int height, CallbackInfo info) {
        ServerListHelper.attach((class_4267) (Object) this);
    }

    @Inject(method = "refreshEntries", at = @At("TAIL"), cancellable = true)
    private void refreshPinnedEntries(CallbackInfo info) {
        // At this point the original refreshEntries body has already run; the pinned refresh
        // follows it.
        info.cancel();
        ServerListHelper.refreshPinned(((class_4267) (Object) this), this.pinnedEntries);
    }

    @Override
    public class_4267.class_4270 createServerEntry(String name, String address) {
        // Builds an inner entry of this list, using the shadowed screen and a new server info of
        // type field_45611 made from the given name and address.
        return ((class_4267) (Object) this).new class_4270(this.field_19108, new class_642(name, address, class_642.class_8678.field_45611));
    }

    @Override
    public void updateEntryRendering() {
        this.method_20131();
    }

    @Override
    public void resetPingUpdates() {
        // Removes each task still waiting in the shared static executor's queue; tasks already
        // running are not touched by remove.
        for (Runnable runnable : field_19105.getQueue()) {
            field_19105.remove(runnable);
        }
    }

    @Override
    public List<class_4267.class_4270> getOnlineEntries() {
        return this.field_19109;
    }

    @Override
    public List<class_4267.class_4269> getNetworkEntries() {
        return this.field_19111;
    }

    @Override
    public void hideHeaderAndShift() {
        // Calls method_46419 with 50 and lowers field_22759 by 18 on every call, e.g. 100 becomes
        // 82, then 64.
        this.method_46419(50);
        this.field_22759 -= 18;
    }

    @Override
    public double method_44387() {
        // Caps the value at method_44390, e.g. 300 with a maximum of 250 returns 250; values at or
        // below the maximum pass through.
        double scroll = super.method_44387();
        int max = method_44390();
        return scroll > max ? max : scroll;
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // The entry is looked up 20 pixels to the right of the click, as in the other list mixins.
        class_4267.class_504 entry = this.method_25308(x + 20, y);
        if (!(entry instanceof class_4267.class_4270)) {
            return super.method_25402(x, y, button);
        }

        class_4267.class_4270 serverEntry = (class_4267.class_4270) entry;
        ServerEntryAccess serverEntryAccess = (ServerEntryAccess) entry;
        // ServerDeleteHelper sees the click first: true consumes it, and false falls through to
        // the normal handling.
        if (ServerDeleteHelper.handleClick(serverEntryAccess.feather$getServerlistEntryInfo(), serverEntry, x, y)) return true;

        return super.method_25402(x, y, button);
    }


    @Override
    public void addOnlineEntry(OnlineEntryHolder holder) {
        // Adds the holder's entry straight to the shadowed online list; rendering is updated
        // separately through updateEntryRendering.
        this.field_19109.add(holder.serverEntry);
    }

    @Override
    public int getCachedPinnedEntries() {
        return pinnedEntries.size();
    }

    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }
}
