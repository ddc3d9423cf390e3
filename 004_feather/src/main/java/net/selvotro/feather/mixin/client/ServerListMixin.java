/*
 * Makes class_641 implement ServerEntryList by exposing its field_3749 list. Reads and appends act
 * on that live list. synchronizeList hands this instance, the list and the incoming entries to
 * ServerListSync.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ServerEntryList;
import net.selvotro.feather.ServerListSync;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_641.class)
public abstract class ServerListMixin implements ServerEntryList {
    @Shadow
    @Final
    private List<class_642> field_3749;

    @Override
    public List<class_642> getServerEntries() {
        return this.field_3749;
    }

    @Override
    public void synchronizeList(List<class_642> serverEntries) {
        ServerListSync.synchronize((class_641) (Object) this, this.field_3749, serverEntries);
    }

    @Override
    public void addServer(class_642 serverEntry) {
        // Appends without checking for an equal entry, so duplicates are kept.
        this.field_3749.add(serverEntry);
    }
}
