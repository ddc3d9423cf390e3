// Stand-in for the Fabric loader's net.fabricmc.loader.impl.gui.FabricStatusTree: the content of a status window
// (title, main text, tabs of messages, buttons); it only keeps what it is given.
package net.fabricmc.loader.impl.gui;

import java.util.ArrayList;
import java.util.List;

public final class FabricStatusTree {
    public enum FabricTreeWarningLevel {
        ERROR,
        WARN,
        INFO,
        NONE
    }

    public enum FabricBasicButtonType {
        CLICK_ONCE,
        CLICK_MANY
    }

    public final String title;
    public final String mainText;
    public final List<FabricStatusTab> tabs = new ArrayList<>();
    public final List<FabricStatusButton> buttons = new ArrayList<>();

    public FabricStatusTree(String title, String mainText) {
        this.title = title;
        this.mainText = mainText;
    }

    public FabricStatusTab addTab(String name) {
        FabricStatusTab tab = new FabricStatusTab(name);
        this.tabs.add(tab);
        return tab;
    }

    public FabricStatusButton addButton(String text, FabricBasicButtonType type) {
        FabricStatusButton button = new FabricStatusButton(text, type);
        this.buttons.add(button);
        return button;
    }

    public static final class FabricStatusTab {
        public final FabricStatusNode node;

        FabricStatusTab(String name) {
            this.node = new FabricStatusNode(name, FabricTreeWarningLevel.NONE);
        }
    }

    public static final class FabricStatusNode {
        public final String name;
        public final FabricTreeWarningLevel warningLevel;
        public final List<FabricStatusNode> children = new ArrayList<>();

        FabricStatusNode(String name, FabricTreeWarningLevel warningLevel) {
            this.name = name;
            this.warningLevel = warningLevel;
        }

        public FabricStatusNode addMessage(String message, FabricTreeWarningLevel warningLevel) {
            FabricStatusNode child = new FabricStatusNode(message, warningLevel);
            this.children.add(child);
            return child;
        }
    }

    public static final class FabricStatusButton {
        public final String text;
        public final FabricBasicButtonType type;
        public boolean shouldClose;

        FabricStatusButton(String text, FabricBasicButtonType type) {
            this.text = text;
            this.type = type;
        }

        public FabricStatusButton makeClose() {
            this.shouldClose = true;
            return this;
        }
    }
}
