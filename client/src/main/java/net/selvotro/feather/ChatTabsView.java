/*
 * Takes the module's tab list through setTabs and a refresh signal through refresh;
 * ChatTabsViewImpl is the default binding.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ChatTabsViewImpl.class)
public interface ChatTabsView {

    void refresh();

    void setTabs(@NotNull List<ChatTab> tabs);
}
