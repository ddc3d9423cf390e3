/*
 * Exposes class_641's internal list field_3749 through ServerListAccess. addServer appends to it
 * directly, and synchronizeList hands the instance, this list and the new entries to
 * ServerListMerger.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ServerListAccess;
import net.selvotro.feather.ServerListMerger;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_641.class)
public abstract class ServerSelectionListSync implements ServerListAccess {

    @Shadow @Final private List<class_642> field_3749;

    @Override
    public List<class_642> getServerEntries() {
        // Returns the live list, not a copy, so changes made by callers write straight into the
        // game's list.
        return field_3749;
    }

    @Override
    public void synchronizeList(List<class_642> newServers) {
        ServerListMerger.mergeServerLists((class_641) (Object) this, field_3749, newServers);
    }

    @Override
    public void addServer(class_642 server) {
        field_3749.add(server);
    }
}
