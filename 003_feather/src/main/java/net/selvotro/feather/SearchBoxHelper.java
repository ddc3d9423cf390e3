/*
 * Connects a class_4267 list to the shared ServerListManager, rebuilds the list's rows from the
 * manager's sponsored, filtered and network entries, and builds the search text field. initScreen
 * registers the list and its storage and resets the search. Each edit in the search box sets the
 * manager's query, then refreshes, filters and re-renders the entries that the next
 * populateEntries reads. The lazily read filterSearch setting decides whether an active query
 * hides sponsored rows and whether network rows are filtered.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Unique;

public class SearchBoxHelper {

    public static final class_2561 SEARCH_BOX_LABEL = TextUtil.translatable("feather.searchBox");

    @Unique
    private static final ValueHolder<CoreModule> CONFIG = ModuleRegistry2.lazy(CoreModule.class);

    public static void initScreen(class_4267 list) {
        // While ServerListManager.logEnabled is set, the list is not registered and the search is
        // not reset.
        if (ServerListManager.logEnabled) {
            return;
        }
        ServerListManager.setServerList((ServerListWidgetAccessor) list);
        ServerListManager.setServerStorage(((ServerListAccessor) list.field_19108.method_2529()));
        ServerListManager.getInstance().resetSearch();
    }

    /**
     * After method_25339, rows are added with method_25321 in a fixed order: sponsored entries,
     * the filtered entries, instance.field_19110, then network entries. pinnedEntries is the
     * caller's cache of rows built for sponsored servers, and it is written to here.
     */
    public static void populateEntries(class_4267 instance, Map<PinnedServerList.PinnedServer, class_4267.class_4270> pinnedEntries) {
        ServerListManager serverListManager = ServerListManager.getInstance();
        serverListManager.update();
        boolean filterSearch = CONFIG.getValue().getConfig().filterSearch;
        String searchQuery = serverListManager.getSearchQuery();
        instance.method_25339();

        List<SequencedRequest> filteredEntries = serverListManager.getFilteredEntries();
        List<PinnedServerList.PinnedServer> sponsoredEntries = serverListManager.getSponsoredEntries();
        Set<String> usedAddresses = new HashSet<>();

        for (PinnedServerList.PinnedServer sponsored : sponsoredEntries) {
            if (!serverListManager.shouldHideSponsored(sponsored)) {
                usedAddresses.add(sponsored.getHostname());
                class_4267.class_4270 entry = pinnedEntries.get(sponsored);
                // A row is built only the first time a sponsored server is seen; later calls reuse
                // the cached row.
                if (entry == null) {
                    entry = instance.new class_4270(instance.field_19108, new class_642(sponsored.getName(), sponsored.getHostname(), class_642.class_8678.field_45611));
                    entry.method_20133().method_2995(class_642.class_643.field_3768);
                    pinnedEntries.put(sponsored, entry);
                }
                // Address and click state are applied again on every call, cached rows included;
                // disabling clicks for non-removable servers is what later makes disableButtons
                // switch their buttons off.
                ServerEntryWidget http = ((ServerEntryInfoHolder) ((Object) entry)).feather$getServerlistEntryInfo();
                http.setServerAddress(sponsored.getKey());
                if (!sponsored.isRemovable()) {
                    http.disableClick();
                }
                // With filterSearch on and a non-empty query, sponsored rows are still prepared
                // and cached but not added to the list.
                if (filterSearch && searchQuery != null && !searchQuery.isEmpty()) {
                    continue;
                }
                instance.method_25321(entry);
            }
        }

        for (SequencedRequest request : filteredEntries) {
            instance.method_25321(request.type);
        }

        instance.method_25321(instance.field_19110);

        // filterSearch also chooses between the filtered and the full network list.
        List<class_4267.class_4269> networkEntries = filterSearch ? serverListManager.getFilteredNetworkEntries() : serverListManager.getNetworkEntries();
        for (class_4267.class_4269 network : networkEntries) {
            instance.method_25321(network);
        }
    }

    public static void hideHeader(class_4267 list) {
        if (!(list instanceof HeaderShiftable)) {
            return;
        }
        ((HeaderShiftable) list).hideHeaderAndShift();
    }

    /**
     * Centres a 180-wide box, so for width 400 the box starts at 200 - 90 = 110.
     */
    public static int getSearchBoxX(int width) {
        return width / 2 - 90;
    }

    public static class_342 createSearchBox(int width) {
        // The box is placed at y 20 and sized 180 by 18, which matches the 90 offset used by
        // getSearchBoxX.
        class_342 textFieldWidget = new class_342(class_310.method_1551().field_1772, SearchBoxHelper.getSearchBoxX(width), 20, 180, 18, null, SEARCH_BOX_LABEL);
        textFieldWidget.method_1863(SearchBoxHelper::onSearchTextChanged);
        return textFieldWidget;
    }

    public static void onSearchTextChanged(String newText) {
        ServerListManager serverListManager = ServerListManager.getInstance();
        // The query is stored as a supplier of the new text, and the refresh, filter and rendering
        // steps run after it so they see that text.
        serverListManager.setSearchQuery(() -> newText);
        serverListManager.refreshEntries();
        serverListManager.applyFilter();
        serverListManager.updateEntryRendering();
    }

    public static void disableButtons(ServerEntryWidget instance, class_4185 join, class_4185 button) {
        // Only entries that carry a server address and have clicks disabled, as populateEntries
        // sets for non-removable sponsored servers, get field_22763 set to false on both buttons;
        // other entries keep their buttons unchanged.
        if (instance.hasServerAddress()) {
            if (!instance.isClickEnabled()) {
                join.field_22763 = false;
                button.field_22763 = false;
            }
        }
    }

}
