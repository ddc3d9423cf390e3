/*
 * Holds a fixed table of paired key codes and turns a mapping's key code into a readable name. Two
 * sentinels, NONE at 0 and UNBOUND at 100000, come first in the table. The mouse entries lie above
 * 100000, and all other entries lie below it. getKeyName returns "Unknown" for either sentinel and
 * looks up mouse codes by their offset from 100001. For every other code it asks GLFW first, then
 * falls back to a class_3675 lookup when GLFW has no name.
 */
package net.selvotro.feather;

import net.minecraft.class_3675;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Package-private holder of static data; getKeyName uses only the mapping it is given, not
 * MAPPINGS.
 */
class KeyNames {

    /**
     * Both values are 0; getKeyName maps this entry to "Unknown".
     */
    @NotNull
    public static final KeyCodeMapping NONE = new KeyCodeMapping(0, 0);

    /**
     * Both values are 100000, the boundary getKeyName uses. That check excludes it before the
     * mouse branch, so it reads "Unknown" rather than a mouse button at offset -1.
     */
    @NotNull
    public static final KeyCodeMapping UNBOUND = new KeyCodeMapping(100000, 100000);

    /**
     * Each entry pairs two codes. The digit, letter and mouse entries repeat the same number
     * twice, while others differ, such as F1 with 290 and 112. NONE and UNBOUND come first, and
     * the eight mouse entries, 100001 to 100008, come last.
     */
    public static final KeyCodeMapping[] MAPPINGS = {
            KeyNames.NONE,
            KeyNames.UNBOUND,
            new KeyCodeMapping(48, 48), // 0-9
            new KeyCodeMapping(49, 49),
            new KeyCodeMapping(50, 50),
            new KeyCodeMapping(51, 51),
            new KeyCodeMapping(52, 52),
            new KeyCodeMapping(53, 53),
            new KeyCodeMapping(54, 54),
            new KeyCodeMapping(55, 55),
            new KeyCodeMapping(56, 56),
            new KeyCodeMapping(57, 57),
            new KeyCodeMapping(65, 65), // A-Z
            new KeyCodeMapping(66, 66),
            new KeyCodeMapping(67, 67),
            new KeyCodeMapping(68, 68),
            new KeyCodeMapping(69, 69),
            new KeyCodeMapping(70, 70),
            new KeyCodeMapping(71, 71),
            new KeyCodeMapping(72, 72),
            new KeyCodeMapping(73, 73),
            new KeyCodeMapping(74, 74),
            new KeyCodeMapping(75, 75),
            new KeyCodeMapping(76, 76),
            new KeyCodeMapping(77, 77),
            new KeyCodeMapping(78, 78),
            new KeyCodeMapping(79, 79),
            new KeyCodeMapping(80, 80),
            new KeyCodeMapping(81, 81),
            new KeyCodeMapping(82, 82),
            new KeyCodeMapping(83, 83),
            new KeyCodeMapping(84, 84),
            new KeyCodeMapping(85, 85),
            new KeyCodeMapping(86, 86),
            new KeyCodeMapping(87, 87),
            new KeyCodeMapping(88, 88),
            new KeyCodeMapping(89, 89),
            new KeyCodeMapping(90, 90),
            new KeyCodeMapping(290, 112), // F1-F25
            new KeyCodeMapping(291, 113),
            new KeyCodeMapping(292, 114),
            new KeyCodeMapping(293, 115),
            new KeyCodeMapping(294, 116),
            new KeyCodeMapping(295, 117),
            new KeyCodeMapping(296, 118),
            new KeyCodeMapping(297, 119),
            new KeyCodeMapping(298, 120),
            new KeyCodeMapping(299, 121),
            new KeyCodeMapping(300, 122),
            new KeyCodeMapping(301, 123),
            new KeyCodeMapping(302, 61440),
            new KeyCodeMapping(303, 61441),
            new KeyCodeMapping(304, 61442),
            new KeyCodeMapping(305, 61443),
            new KeyCodeMapping(306, 61444),
            new KeyCodeMapping(307, 61445),
            new KeyCodeMapping(308, 61446),
            new KeyCodeMapping(309, 61447),
            new KeyCodeMapping(310, 61448),
            new KeyCodeMapping(311, 61449),
            new KeyCodeMapping(312, 61450),
            new KeyCodeMapping(313, 61451),
            new KeyCodeMapping(314, 61452),
            new KeyCodeMapping(282, 144),
            new KeyCodeMapping(320, 96),
            new KeyCodeMapping(321, 97),
            new KeyCodeMapping(322, 98),
            new KeyCodeMapping(323, 99),
            new KeyCodeMapping(324, 100),
            new KeyCodeMapping(325, 101),
            new KeyCodeMapping(326, 102),
            new KeyCodeMapping(327, 103),
            new KeyCodeMapping(328, 104),
            new KeyCodeMapping(329, 105),
            new KeyCodeMapping(334, 107),
            new KeyCodeMapping(330, 110),
            new KeyCodeMapping(335, 10010),
            new KeyCodeMapping(336, 10061),
            new KeyCodeMapping(332, 106),
            new KeyCodeMapping(331, 111),
            new KeyCodeMapping(333, 109),
            new KeyCodeMapping(264, 40),
            new KeyCodeMapping(263, 37),
            new KeyCodeMapping(262, 39),
            new KeyCodeMapping(265, 38),
            new KeyCodeMapping(39, 222),
            new KeyCodeMapping(92, 92),
            new KeyCodeMapping(44, 44),
            new KeyCodeMapping(61, 61),
            new KeyCodeMapping(96, 192),
            new KeyCodeMapping(91, 91),
            new KeyCodeMapping(45, 45),
            new KeyCodeMapping(46, 46),
            new KeyCodeMapping(93, 93),
            new KeyCodeMapping(59, 59),
            new KeyCodeMapping(47, 47),
            new KeyCodeMapping(32, 32),
            new KeyCodeMapping(258, 9),
            new KeyCodeMapping(342, 18),
            new KeyCodeMapping(341, 17),
            new KeyCodeMapping(340, 16),
            new KeyCodeMapping(343, 524),
            new KeyCodeMapping(346, 10018),
            new KeyCodeMapping(345, 10017),
            new KeyCodeMapping(344, 10016),
            new KeyCodeMapping(347, 10524),
            new KeyCodeMapping(257, 10),
            new KeyCodeMapping(256, 27),
            new KeyCodeMapping(259, 8),
            new KeyCodeMapping(261, 127),
            new KeyCodeMapping(269, 35),
            new KeyCodeMapping(268, 36),
            new KeyCodeMapping(260, 155),
            new KeyCodeMapping(267, 34),
            new KeyCodeMapping(266, 33),
            new KeyCodeMapping(280, 20),
            new KeyCodeMapping(284, 19),
            new KeyCodeMapping(281, 145),
            new KeyCodeMapping(348, 525),
            new KeyCodeMapping(283, 154),
            new KeyCodeMapping(161, 10001),
            new KeyCodeMapping(162, 10002),
            new KeyCodeMapping(100001, 100001), // mouse buttons
            new KeyCodeMapping(100002, 100002),
            new KeyCodeMapping(100003, 100003),
            new KeyCodeMapping(100004, 100004),
            new KeyCodeMapping(100005, 100005),
            new KeyCodeMapping(100006, 100006),
            new KeyCodeMapping(100007, 100007),
            new KeyCodeMapping(100008, 100008),
    };

    /**
     * Expects a non-null mapping. Only getKeyCode is read, so the mapping's other value plays no
     * part in the name.
     */
    @NotNull
    public static String getKeyName(@NotNull KeyCodeMapping mapping) {
        int keyCode = mapping.getKeyCode();

        // Checked first because 100000 would otherwise fall into the mouse branch and 0 into the
        // GLFW lookup.
        if (keyCode == 0 || keyCode == 100000) {
            return "Unknown";
        }

        // The offset of 100001 makes the first mouse entry index 0; 100003 gives index 2 and
        // 100008 gives 7.
        if (keyCode >= 100000) {
            return class_3675.class_307.field_1672.method_1447(keyCode - 100001).method_27445().getString();
        } else {
            // glfwGetKeyName returns a layout-dependent name for printable keys and null for the
            // rest; a scancode of -1 leaves the key code as the only input.
            String keyName = GLFW.glfwGetKeyName(keyCode, -1);

            if (keyName != null) {
                return keyName;
            } else {
                // Reached when GLFW has no name, as for non-printable keys; the same key code then
                // goes to class_3675.class_307.field_1668.
                return class_3675.class_307.field_1668.method_1447(keyCode).method_27445().getString();
            }
        }
    }

}
