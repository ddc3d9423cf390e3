/*
 * Callback to refresh and publish chat tabs; the injector binds it to ChatTabsActions by default.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ChatTabsActions.class)
public interface ThemeRefreshListener {
    void refresh();

    void publishPresets(@NotNull List<ChatTab> tabs);
}
