/*
 * Makes class_641 implement ServerListStore by exposing its shadowed field_3749 list. Callers get
 * the live list and not a copy, ServerListMerger merges incoming data straight into that list, and
 * addServer appends to its end.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.FeatherSettings;
import net.selvotro.feather.ServerListStore;
import net.selvotro.feather.ServerListMerger;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_641.class)
public abstract class ServerListMixin implements ServerListStore {
    @Shadow
    @Final
    private List<class_642> field_3749;

    @Override
    public List<class_642> getServerEntries() {
        return this.field_3749;
    }

    @Override
    public void synchronizeList(List<class_642> data) {
        ServerListMerger.mergeServerLists((class_641)(Object)this, this.field_3749, data);
    }

    @Override
    public void addServer(class_642 data) {
        // The new entry goes at the end, and when tabs are enabled the stored tab is set back to 0
        // so the list with the addition is shown.
        this.field_3749.add(data);
        if (FeatherSettings.hasServerListTabs()) {
            FeatherSettings.FeatherSettingsStore.setServerListTab(0);
        }
    }
}
