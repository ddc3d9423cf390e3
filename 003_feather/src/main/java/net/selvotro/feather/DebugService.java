package net.selvotro.feather;

/**
 * Static debug service with ImGui integration.
 *
 * <p>Detects at class load whether ImGui is on the classpath. If it is, the ImGui-backed
 * implementation is created reflectively; if ImGui is missing or the implementation
 * cannot be created, a no-op implementation is used so the API can be called
 * unconditionally.
 *
 * @see ImGuiApi
 */
public class DebugService {

    /**
     * Static fields initialize in textual order. This must stay above the implementation field,
     * because createBridge reads it and would see false if the two were swapped.
     */
    private static final boolean IMGUI_AVAILABLE = detectImGui();
    private static DebugBridge implementation = createBridge();

    private static boolean detectImGui() {
        try {
            // Class.forName also initializes imgui.ImGui. Only ClassNotFoundException is caught,
            // so a linkage or initializer error escapes and makes DebugService fail to load.
            Class.forName("imgui.ImGui");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static DebugBridge createBridge() {
        if (IMGUI_AVAILABLE) {
            try {
                // The implementation is loaded by name, so this class never refers to ImGui types
                // directly. The implementation needs a no-arg constructor and must implement
                // DebugBridge.
                Class<?> implClass = Class.forName("net.selvotro.feather.debug.ImGuiDebugServiceImpl");
                return (DebugBridge) implClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // Reflective failures, including a failed cast, end up here and fall through to
                // the no-op bridge. Errors are not caught.
                FeatherLog.logger.warnFormatted(
                    "FeatherDebugService",
                    "Failed to create ImGui debug implementation, falling back to no-op: {}",
                    e.getMessage()
                );
            }
        }
        return new NoOpDebugBridge();
    }

    /**
     * Adds an item to the debug menu.
     *
     * @param categoryLabel The menu category label
     * @param valueLabel The item label
     * @param keyBind Keyboard shortcut
     * @param callback The action to perform
     */
    public static void addMenuItem(String categoryLabel, String valueLabel, String keyBind, Callback2 callback) {
        // The method reference is bound eagerly, so a null callback throws NullPointerException
        // here, even with the no-op bridge.
        implementation.addMenuItem(categoryLabel, valueLabel, keyBind, callback::invoke);
    }

    /**
     * Logs a value for debugging.
     *
     * @param key Log key for identification
     * @param o The value to log
     */
    public static void logValue(String key, Object o) {
        implementation.logValue(key, o);
    }

    /**
     * Sets a float value for debugging.
     *
     * @param label Label for the value
     * @param val The float value to set
     */
    public static void setFloatValue(String label, float val) {
        implementation.setFloatValue(label, val);
    }

    /**
     * Logs multiple values for debugging.
     *
     * @param key Log key for identification
     * @param o Values to log
     */
    public static void logValues(String key, Object... o) {
        // The varargs array is passed to the bridge as received.
        implementation.logValues(key, o);
    }

    /**
     * Gets the ImGui API for direct access to ImGui functions.
     *
     * <p>When ImGui is not available, returns a no-op implementation.
     *
     * @return The ImGuiApi instance
     */
    public static ImGuiApi getImGui() {
        // With the no-op bridge, each call returns a new stub instance.
        return implementation.getImGui();
    }

    /**
     * Checks if ImGui is available.
     *
     * @return true if the ImGui library is present
     */
    public static boolean isAvailable() {
        // This only reports that ImGui is on the classpath. It can be true while the no-op bridge
        // is active if the implementation could not be created.
        return IMGUI_AVAILABLE;
    }

    @FunctionalInterface
    public interface Callback2 {
        void invoke();
    }

    /**
     * The operations DebugService forwards to. The class loaded in createBridge must implement
     * this interface.
     */
    public interface DebugBridge {
        void addMenuItem(String category, String label, String shortcut, Runnable callback);
        void logValue(String key, Object value);
        void setFloatValue(String label, float value);
        void logValues(String key, Object... values);
        ImGuiApi getImGui();
    }

    /**
     * Discards every call, so callers never need to check whether ImGui is present.
     */
    static class NoOpDebugBridge implements DebugBridge {
        @Override
        public void addMenuItem(String category, String label, String shortcut, Runnable callback) {}

        @Override
        public void logValue(String key, Object value) {}

        @Override
        public void setFloatValue(String label, float value) {}

        @Override
        public void logValues(String key, Object... values) {}

        @Override
        public ImGuiApi getImGui() {
            return new NoOpImGuiApi();
        }
    }

    /**
     * No-op ImGui API stub.
     *
     * <p>Used when ImGui is not available. Actions do nothing, checks return false
     * and value-editing methods return the value passed in.
     */
    static class NoOpImGuiApi implements ImGuiApi {
        @Override public void beginSection(String t){}
        @Override public void drawProgressBar(float r, float w, float h, String c){}
        @Override public void showTooltip(String t){}
        @Override public void endWindow(){}
        @Override public void endFrame(){}
        @Override public boolean isWindowOpen(String t){return false;}
        /**
         * The holder comes back untouched, so the caller's value stays as it was.
         */
        @Override public BoolRef2 checkbox(String t, BoolRef2 r){return r;}
        @Override public FloatRef sliderFloat(String t, FloatRef r, float min, float max){return r;}
        @Override public IntRef2 sliderInt(String t, IntRef2 r, int min, int max){return r;}
        @Override public StringRef2 inputText(String t, StringRef2 r){return r;}
        @Override public StringRef2 inputTextMultiline(String t, StringRef2 r){return r;}
        /**
         * The same array is returned unchanged. No copy is made.
         */
        @Override public float[] colorEdit(String t, float[] c){return c;}
        @Override public float[] colorPicker(String t, float[] c){return c;}
        @Override public void beginMenu(){}
        @Override public void endMenu(){}
        @Override public boolean isMenuOpen(String t){return false;}
        @Override public void selectTab(String t){}
        @Override public void setWindowWidth(int w){}
        @Override public void beginGroup(){}
        @Override public boolean isItemClicked(String t){return false;}
        @Override public void sameLine(){}
        @Override public boolean isKeyDown(String t){return false;}
        /**
         * Returning false means callers skip the body of the tree node.
         */
        @Override public boolean treeNode(String t, BoolRef2 r){return false;}
        @Override public boolean combo(String l, int i){return false;}
        @Override public boolean checkboxFlags(String l, BoolRef2 f, int m){return false;}
        @Override public void newLine(){}
        @Override public boolean isCollapsed(String t){return false;}
        @Override public boolean dragFloat2(String l, float min, float max){return false;}
        @Override public boolean dragFloatRange(String l, float min, float max, boolean f){return false;}
        @Override public void separator(){}
        @Override public void pushId(String t){}
        @Override public boolean beginCombo(String l){return false;}
        @Override public boolean radioButton(String l, BoolRef2 r){return false;}
        @Override public boolean isFocused(String t){return false;}
        @Override public void popId(){}
        @Override public void popStyle(){}
        @Override public void setTextLabel(String l){}
        @Override public boolean isAnyItemActive(){return false;}
        @Override public void plotLines(String l, float[] v){}
        @Override public void plotHistogram(String l, float[] v){}
        @Override public boolean listBox(String l, int i){return false;}
        @Override public boolean inputIntRange(String l, int min, int max){return false;}
        @Override public void endChild(){}
        @Override public void beginTable(){}
        @Override public void endTable(){}
        @Override public void textValue(String l, Object o){}
        @Override public void progressLabel(float f, String l){}
    }

    public interface ImGuiApi {
        void beginSection(String title);
        void drawProgressBar(float ratio, float width, float height, String label);
        void showTooltip(String text);
        void endWindow();
        void endFrame();
        boolean isWindowOpen(String title);

        BoolRef2 checkbox(String label, BoolRef2 ref);
        FloatRef sliderFloat(String label, FloatRef ref, float min, float max);
        IntRef2 sliderInt(String label, IntRef2 ref, int min, int max);
        StringRef2 inputText(String label, StringRef2 ref);
        StringRef2 inputTextMultiline(String label, StringRef2 ref);
        float[] colorEdit(String label, float[] rgba);
        float[] colorPicker(String label, float[] rgba);

        void beginMenu();
        void endMenu();
        boolean isMenuOpen(String title);
        void selectTab(String label);
        void setWindowWidth(int width);
        void beginGroup();
        boolean isItemClicked(String label);
        void sameLine();
        boolean isKeyDown(String label);
        boolean treeNode(String label, BoolRef2 open);
        boolean combo(String label, int selected);
        boolean checkboxFlags(String label, BoolRef2 flags, int flag);
        void newLine();
        boolean isCollapsed(String label);
        boolean dragFloat2(String label, float x, float y);
        boolean dragFloatRange(String label, float x, float y, boolean infinite);
        void separator();
        void pushId(String label);
        boolean beginCombo(String label);
        boolean radioButton(String label, BoolRef2 active);
        boolean isFocused(String label);
        void popId();
        void popStyle();
        void setTextLabel(String label);
        boolean isAnyItemActive();
        void plotLines(String label, float[] values);
        void plotHistogram(String label, float[] values);
        boolean listBox(String label, int current);
        boolean inputIntRange(String label, int min, int max);
        void endChild();
        void beginTable();
        void endTable();

        void textValue(String label, Object o);
        void progressLabel(float ratio, String label);

        /**
         * The holders below are mutable so a widget can write its result back into the object the
         * caller passed in.
         */
        class FloatRef {
            public float value;
            public FloatRef(float v) { this.value = v; }
        }

        class IntRef2 {
            public int value;
            public IntRef2(int v) { this.value = v; }
        }

        class BoolRef2 {
            public boolean value;
            public BoolRef2(boolean v) { this.value = v; }
        }

        class StringRef2 {
            public String value;
            public StringRef2(String v) { this.value = v; }
        }
    }
}
