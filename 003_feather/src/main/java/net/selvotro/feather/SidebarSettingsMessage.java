/*
 * Gson-serialized action that describes sidebar tabs and reports ActionType.BUILD_SIDEBAR_SETTINGS
 * as its call type. The outer message only wraps the tab list and returns it unchanged. Each
 * nested SidebarTab holds display strings, a ModuleType slug and a list of ShopForm entries. Every
 * field is final and set once in a constructor, so an instance stays fixed after creation apart
 * from the contents of the lists it was given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SidebarSettingsMessage
implements Action {
    @SerializedName(value="tabs")
    @NotNull
    private final List<SidebarTab> tabs;

    public SidebarSettingsMessage(@NotNull List<SidebarTab> tabs) {
        this.tabs = tabs;
    }

    @NotNull
    public List<SidebarTab> getTabs() {
        return this.tabs;
    }

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.BUILD_SIDEBAR_SETTINGS;
    }

    /**
     * One tab entry. The JSON key of each field comes from its SerializedName, not from the Java
     * field name, so renaming a field leaves the wire format unchanged.
     */
    public static class SidebarTab {
        @SerializedName(value="name")
        @NotNull
        private final String name;
        @SerializedName(value="slug")
        @NotNull
        private final ModuleType slug;
        @SerializedName(value="sidebar")
        @NotNull
        private final String sidebar;
        @SerializedName(value="icon")
        @NotNull
        private final String icon;
        @SerializedName(value="description")
        @NotNull
        private final String description;
        @SerializedName(value="form")
        @NotNull
        private final List<ShopForm> form;

        public SidebarTab(@NotNull String name, @NotNull ModuleType slug, @NotNull String sidebar, @NotNull String icon, @NotNull String description, @NotNull List<ShopForm> form) {
            this.name = name;
            this.slug = slug;
            this.sidebar = sidebar;
            this.icon = icon;
            this.description = description;
            this.form = form;
        }

        @NotNull
        public String getName() {
            return this.name;
        }

        @NotNull
        public ModuleType getSlug() {
            return this.slug;
        }

        @NotNull
        public String getSidebar() {
            return this.sidebar;
        }

        @NotNull
        public String getIcon() {
            return this.icon;
        }

        @NotNull
        public String getDescription() {
            return this.description;
        }

        @NotNull
        public List<ShopForm> getForm() {
            return this.form;
        }
    }
}
