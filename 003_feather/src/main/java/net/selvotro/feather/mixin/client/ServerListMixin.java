/*
 * Exposes the server list's backing list and merges or appends entries into it. getServerEntries
 * returns the field itself, so callers change the live list. synchronizeList hands this list, its
 * backing list, and the incoming entries to ServerListMerger. addServer appends without any
 * duplicate check.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ServerListAccessor;
import net.selvotro.feather.ServerListMerger;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_641.class)
public abstract class ServerListMixin implements ServerListAccessor {

    @Shadow @Final private List<class_642> field_3749;

    @Override
    public List<class_642> getServerEntries() {
        return field_3749;
    }

    @Override
    public void synchronizeList(List<class_642> entries) {
        ServerListMerger.mergeServerLists((class_641)(Object)this, this.field_3749, entries);
    }

    @Override
    public void addServer(class_642 entry) {
        field_3749.add(entry);
    }

}
