/*
 * Lets callers read and watch the chat tabs, and queues changes to them. Reads go through one
 * ReactiveCopyList, built on first use from the CustomChatModule's tab-change stream and its
 * getChatTabs supplier, along with Gson and the shared task runner. Writes call the module's
 * updateTab on FlowDataTasks and hand back that future.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class TabService {

    private final ModuleRegistry2 moduleHolder;
    private final FlowDataTasks tasks;
    private final Gson gson;

    @Nullable
    private ReactiveCopyList<ChatTab> cache;

    @Inject
    TabService(ModuleRegistry2 moduleHolder, FlowDataTasks tasks, @FeatherModule.GsonQualifier Gson gson) {
        this.moduleHolder = moduleHolder;
        this.tasks = tasks;
        this.gson = gson;
    }

    /**
     * The first read of either kind builds the cache, so it may look up the module.
     */
    public List<ChatTab> getTabs() {
        return this.getCache().get();
    }

    public Observable<List<ChatTab>> observeTabs() {
        return this.getCache().observe();
    }

    public CompletableFuture<Void> addTab(ChatTab tab) {
        // All three writes use updateTab: adding passes no name, removing passes no tab.
        return this.tasks.submit(() -> this.getModule().updateTab(null, tab));
    }

    public CompletableFuture<Void> saveTab(String name, ChatTab tab) {
        return this.tasks.submit(() -> this.getModule().updateTab(name, tab));
    }

    public CompletableFuture<Void> removeTab(String name) {
        return this.tasks.submit(() -> this.getModule().updateTab(name, null));
    }

    /**
     * synchronized so concurrent first calls build only one list. The module is resolved on first
     * use, not at injection.
     */
    private synchronized ReactiveCopyList<ChatTab> getCache() {
        if (this.cache == null) {
            CustomChatModule module = this.getModule();

            // The anonymous TypeToken subclass keeps the List<ChatTab> element type, which
            // List.class alone would lose for Gson.
            this.cache = new ReactiveCopyList<>(
                    module.observeTabChanges(),
                    module::getChatTabs,
                    new TypeToken<List<ChatTab>>() {
                    }.getType(),
                    gson,
                    this.tasks
            );
        }

        return this.cache;
    }


    private CustomChatModule getModule() {
        return this.moduleHolder.getInstance(CustomChatModule.class);
    }

}
