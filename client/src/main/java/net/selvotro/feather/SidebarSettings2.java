/*
 * A Gson-mapped message that carries the sidebar tabs. getAction tags it as
 * BUILD_SIDEBAR_SETTINGS, and Lombok generates the all-arguments constructors and the getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

@AllArgsConstructor
public class SidebarSettings2 implements ActionProvider {

    @SerializedName("tabs")
    @NotNull
    @Getter
    private final List<SidebarTab> tabs;

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.BUILD_SIDEBAR_SETTINGS;
    }

    @AllArgsConstructor
    @Getter
    public static class SidebarTab {

        /**
         * Each field binds to the JSON key named in its SerializedName, so the key "form" fills
         * the field forms.
         */
        @SerializedName("name")
        @NotNull
        private final String name;

        @SerializedName("slug")
        @NotNull
        private final ModuleType slug;

        @SerializedName("sidebar")
        @NotNull
        private final String sidebar;

        @SerializedName("icon")
        @NotNull
        private final String icon;

        @SerializedName("description")
        @NotNull
        private final String description;

        @SerializedName("form")
        @NotNull
        private final List<ConfigOption3> forms;
    }
}
