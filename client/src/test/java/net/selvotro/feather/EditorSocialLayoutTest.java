package net.selvotro.feather;

import org.junit.jupiter.api.Test;

/**
 * The waypoints editor's layout and the friend widget's layout, instantiated through the program's
 * loader onto a view as WaypointsPage and FriendWidgetView do, hold every node those pages take, by
 * name and type.
 */
class EditorSocialLayoutTest {

    @Test
    void waypointsLayoutHoldsEveryNodeThePageTakes() {
        UiRoot names = UiLoader.loadTemplate("wish:ui/editors/waypoints.xml").instantiate(new Box("Waypoints"));
        names.getNode("list", SceneNode.class);
        for (String name : new String[] {"listView", "editorView", "items", "noResults", "colorSlot"}) {
            names.getNode(name, Box.class);
        }
        for (String name : new String[] {"nameInput", "xInput", "yInput", "zInput"}) {
            names.getNode(name, TextInput.class);
        }
        names.getNode("backIcon", TextElement.class);
        for (String name : new String[] {"submit", "newWaypoint", "back"}) {
            names.getNode(name, Button.class);
        }
    }

    @Test
    void friendWidgetLayoutHoldsEveryNodeThePageTakes() {
        UiRoot names = UiLoader.loadTemplate("wish:ui/social/friend-widget.xml").instantiate(new Box("Friend Widget"));
        for (String name : new String[] {"statusAnchor", "statusToggle", "searchClear", "tabFriends", "tabPending",
                "tabBlocked", "pendingCounter", "searchSlot", "close"}) {
            names.getNode(name, Box.class);
        }
        names.getNode("selfFace", ImageElement.class);
        for (String name : new String[] {"selfName", "selfStatus", "pendingCounterText", "closeIcon",
                "searchClearIcon", "blockIcon"}) {
            names.getNode(name, TextElement.class);
        }
        names.getNode("list", ScrollView.class);
    }
}
