/*
 * Adjusts class_4267 for use with the essential==1 module. After construction the list registers
 * itself with ServerListHelper. At the head of method_20131, while the stored tab is 2, it
 * rebuilds field_19109 from ServerListManager's pinned servers, and the original method body then
 * runs on the rebuilt list.
 */
package net.selvotro.feather.mixin.client;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TreeMap;

import net.selvotro.feather.FeatherSettings;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ServerListHelper;
import net.selvotro.feather.ServerListManager;
import net.selvotro.feather.ServerlistMetadataHandler;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "essential==1")
@Mixin(class_4267.class)
public abstract class ServerSelectionMixin {
    @Shadow
    @Final
    private List<class_4267.class_4270> field_19109;
    @Shadow
    @Final
    public class_500 field_19108;
    @Shadow
    @Final
    private static Logger field_19104;

    @Inject(
        method = "<init>",
        at = @At("TAIL")
    )
    private void onConstructed(CallbackInfo ci) {
        ServerListHelper.attachSelectionList((class_4267)(Object)this);
    }

    @Inject(
        method = "method_20131",
        at = @At("HEAD")
    )
    private void rebuildEssentialEntries(CallbackInfo ci) {
        if (FeatherSettings.FeatherSettingsStore.getServerListTab() != 2) {
            return;
        }
        try {
            // The method is looked up by name on the runtime class; if it is absent,
            // getDeclaredMethod throws and the catch ends the rebuild before the list is cleared.
            Method offsetDividers = this.getClass().getDeclaredMethod("setEssential$offsetDividers", TreeMap.class);
            offsetDividers.invoke(this, new TreeMap<>());

            // An exception after this clear is also swallowed, leaving only the entries added so
            // far.
            field_19109.clear();
            ServerListManager manager = ServerListManager.getInstance();

            for (ServerlistMetadataHandler.PinnedServer server : manager.getServers()) {
                // Each pinned server becomes a class_642 built from its name and hostname with
                // type class_8678.field_45611, wrapped in an entry tied to field_19108.
                class_642 serverInfo = new class_642(server.getName(), server.getHostname(), class_642.class_8678.field_45611);
                class_4267 selectionList = (class_4267)(Object)this;
                class_4267.class_4270 entry = selectionList.new class_4270(this.field_19108, serverInfo);
                field_19109.add(entry);
            }
        } catch (Exception ignored) {
        }
    }
}
