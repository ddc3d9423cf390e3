// Stand-in for the Fabric loader's net.fabricmc.loader.impl.gui.FabricGuiEntry: no window is opened here; the
// status tree is written to standard error instead.
package net.fabricmc.loader.impl.gui;

public final class FabricGuiEntry {
    private FabricGuiEntry() {
    }

    public static void open(FabricStatusTree tree) {
        StringBuilder text = new StringBuilder(tree.title).append(": ").append(tree.mainText);
        for (FabricStatusTree.FabricStatusTab tab : tree.tabs) {
            appendNode(text, tab.node, 1);
        }
        System.err.println(text);
    }

    private static void appendNode(StringBuilder text, FabricStatusTree.FabricStatusNode node, int depth) {
        for (FabricStatusTree.FabricStatusNode child : node.children) {
            text.append('\n').append("  ".repeat(depth)).append(child.name);
            appendNode(text, child, depth + 1);
        }
    }
}
