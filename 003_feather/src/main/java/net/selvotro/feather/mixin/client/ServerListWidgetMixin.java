/*
 * Extends the server list widget with pinned entries, a search box and custom click handling. The
 * constructor hook sets up the search box, and each refresh hands entry building to
 * SearchBoxHelper together with the pinnedEntries map. Other helpers reach the widget through the
 * ServerListWidgetAccessor methods. The list getters return the widget's own lists, not copies, so
 * changes made through them change the widget.
 */
package net.selvotro.feather.mixin.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.selvotro.feather.HeaderShiftable;
import net.selvotro.feather.SearchBoxHelper;
import net.selvotro.feather.SequencedRequest;
import net.selvotro.feather.ServerEntryInfoHolder;
import net.selvotro.feather.ServerListClickHandler;
import net.selvotro.feather.ServerListManager2.PinnedServer;
import net.selvotro.feather.ServerListWidgetAccessor;
import net.minecraft.class_11909;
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

@Mixin(net.minecraft.class_4267.class)
public abstract class ServerListWidgetMixin extends class_4280<class_4267.class_504> implements HeaderShiftable, ServerListWidgetAccessor {

    @Mutable
    @Shadow
    @Final
    private List<net.minecraft.class_4267.class_4270> field_19109;

    @Mutable
    @Shadow
    @Final
    private List<net.minecraft.class_4267.class_4269> field_19111;

    @Shadow
    @Final
    private class_500 field_19108;

    @Shadow
    @Final
    private static ThreadPoolExecutor field_19105;

    @Shadow
    protected abstract void method_20131();

    /**
     * Keyed by pinned server; its size is what getCachedPinnedEntries reports, and SearchBoxHelper
     * receives this same map on every refresh.
     */
    Map<PinnedServer, net.minecraft.class_4267.class_4270> pinnedEntries = new HashMap<>();

    public ServerListWidgetMixin(class_310 client, int width, int height, int y, int itemHeight) {
        super(client, width, height, y, itemHeight);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    public void onConstructed(class_500 parent, class_310 minecraftClient, int i, int j, int k, int l, CallbackInfo ci) {
        SearchBoxHelper.initScreen((net.minecraft.class_4267) (Object) this);
    }

    @Inject(method = "refreshEntries", at = @At("TAIL"), cancellable = true)
    private void onRefreshEntries(CallbackInfo ci) {
        ci.cancel();

        // Entries are rebuilt by SearchBoxHelper after the original refresh body, with the shared
        // pinned map passed in.
        SearchBoxHelper.populateEntries((net.minecraft.class_4267) (Object) this, pinnedEntries);
    }

    @Override
    public net.minecraft.class_4267.class_4270 createServerEntry(String name, String address) {
        // The entry is created as an inner instance of this widget, tied to the parent screen,
        // from the given name and address.
        return ((net.minecraft.class_4267) (Object) this).new class_4270(field_19108, new class_642(name, address, class_642.class_8678.field_45611));
    }

    @Override
    public void updateEntryRendering() {
        method_20131();
    }

    @Override
    public void resetPingUpdates() {
        // Only tasks still queued on the shared static ping executor are removed; tasks already
        // running continue.
        for (Runnable runnable : field_19105.getQueue()) {
            field_19105.remove(runnable);
        }
    }

    @Override
    public List<net.minecraft.class_4267.class_4270> getOnlineEntries() {
        return field_19109;
    }

    @Override
    public List<net.minecraft.class_4267.class_4269> getNetworkEntries() {
        return field_19111;
    }

    @Override
    public void hideHeaderAndShift() {
        method_46419(50);
        field_22759 -= 18;
        method_44382(0);
    }

    @Override
    public double method_44387() {
        // The inherited value is capped at method_44390, e.g. 300 against a cap of 250 returns
        // 250; values at or below the cap pass through.
        double val = super.method_44387();
        int max = this.method_44390();
        if (val > max) {
            return max;
        }

        return val;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean active) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();

        event.method_74245();
        // The lookup point is 20 units to the right of the cursor, so a click at x = 10 finds the
        // entry under x = 30, while y is unchanged.
        class_4267.class_504 entry = this.method_25308(mouseX + 20, mouseY);
        if (entry instanceof class_4267.class_4270) {
            net.minecraft.class_4267.class_4270 serverEntry = (net.minecraft.class_4267.class_4270) entry;
            var entryInfo = ((ServerEntryInfoHolder) serverEntry).feather$getServerlistEntryInfo();

            // A click on the area the click handler claims is consumed here and never reaches the
            // default list handling.
            if (ServerListClickHandler.isCursorOver(entryInfo, serverEntry, mouseX, mouseY)) {
                return true;
            }
        }

        return super.method_25402(event, active);
    }

    @Nullable
    public class_364 method_25399() {
        // Returns the result of the superclass's method_25336 in place of its own method_25399.
        return super.method_25336();
    }

    @Override
    public void addOnlineEntry(SequencedRequest request) {
        // Appends the request's entry to the live online list, with no duplicate check.
        field_19109.add(request.type);
    }

    @Override
    public int getCachedPinnedEntries() {
        return this.pinnedEntries.size();
    }
}
