/*
 * Routes debug windows, values, log calls and UI building through one static facade to a
 * DebugBackend that is picked once when the class initializes. ImGui is used only if
 * WishFlags.isImguiEnabled() is true and the imgui.ImGui class can be loaded; the named
 * implementation is then built by reflection through its no-argument constructor. Any failure
 * there is logged and replaced by NoOpDebugBackend. The no-op backend hands out NoOpImGuiApi,
 * whose controls draw nothing, give back the value objects passed in and answer false to every
 * button, begin, tree and selection query, so calling code runs the same whether or not the UI
 * exists.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;

/**
 * 调试服务门面类
 */
public class DebugService {
    
    // 调试 UI 接口，使用包装类型避免与ImGui同名类冲突
    public interface ImGuiApi {
        void addText(String text);
        void addColoredText(float r, float g, float b, String text);
        void addBulletText(String text);
        void addSeparator();
        void sameLine();
        
        // 交互控件
        boolean button(String label);
        /**
         * Controls that edit a value take a ref wrapper or an array and return one. The no-op UI
         * returns the same object untouched, so a caller that reads value, enabled or text
         * afterwards sees what it passed in.
         */
        BoolRef2 checkbox(String label, BoolRef2 value);
        FloatRef sliderFloat(String label, FloatRef value, float min, float max);
        IntRef2 sliderInt(String label, IntRef2 value, int min, int max);
        StringRef2 inputText(String label, StringRef2 value);
        StringRef2 inputTextMultiline(String label, StringRef2 value);
        float[] colorEdit(String label, float[] color);
        float[] colorPicker(String label, float[] color);
        
        // 布局控件
        void spacing();
        void beginGroup();
        boolean collapsingHeader(String label);
        void pushId(String id);
        void popId(int count);
        void endGroup();
        boolean beginCombo(String label);
        void endCombo();
        boolean selectable(String name);
        /**
         * pOpen is a BoolRef2 passed by reference. The no-op beginWindow, beginWindowFlags and
         * beginMenuItem leave it as it was and return false.
         */
        boolean beginWindow(String name, BoolRef2 pOpen);
        boolean beginPopup(String name, int flags);
        boolean beginWindowFlags(String name, BoolRef2 pOpen, int flags);
        void endWindow();
        boolean treeNode(String id);
        boolean beginChild(String id, float sizeX, float sizeY);
        boolean beginChildBorder(String id, float sizeX, float sizeY, boolean border);
        void endChild();
        void treePop(String id);
        boolean beginMenu(String name);
        boolean beginMenuItem(String name, BoolRef2 pOpen);
        boolean beginTabItem(String id);
        void endTabItem();
        void endTabBar();
        void setTooltip(String tooltip);
        boolean isItemActive();
        void plotLines(String label, float[] values);
        void plotHistogram(String label, float[] values);
        
        // 表格布局
        boolean beginColumns(String id, int columns);
        boolean beginTable(String id, int columns, int flags);
        void endTable();
        void nextColumn();
        void endColumns();
        
        // 数据显示
        void labelValue(String label, Object value);
        void progressBar(float progress, String overlay);
        
        // 引用类型包装器
        class BoolRef2 {
            /**
             * Mutable holders are needed because Java passes primitives and String references by
             * value. A control can hand an edited value back to its caller only by writing into a
             * shared object like this one.
             */
            public boolean enabled;
            public BoolRef2(boolean value) { this.enabled = value; }
        }
        
        class FloatRef {
            public float value;
            public FloatRef(float value) { this.value = value; }
        }
        
        class IntRef2 {
            public int value;
            public IntRef2(int value) { this.value = value; }
        }
        
        class StringRef2 {
            public String text;
            public StringRef2(String value) { this.text = value; }
        }
    }
    
    /**
     * Contract behind the facade: every static method below forwards to the single instance held
     * in service.
     */
    public interface DebugBackend {
        void addWindow(String id, String displayName, String category, Runnable debugRenderer);
        void addDebugValue(String key, Object value);
        void addFloatValue(String label, float value);
        void log(String message, Object... args);
        ImGuiApi getUi();
    }
    
    /**
     * 调试渲染接口
     */
    @FunctionalInterface
    public interface DebugRenderer {
        void render();
    }
    
    /**
     * 添加调试窗口
     */
    public static void addWindow(String id, String displayName, String category, DebugRenderer debugRenderer) {
        // The method reference is evaluated here, so a null debugRenderer throws
        // NullPointerException at this call rather than later. The backend only ever sees a
        // Runnable.
        service.addWindow(id, displayName, category, debugRenderer::render);
    }
    
    /**
     * 添加调试值
     */
    public static void addDebugValue(String key, Object value) {
        service.addDebugValue(key, value);
    }
    
    /**
     * 添加浮点数值
     */
    public static void addFloatValue(String label, float value) {
        service.addFloatValue(label, value);
    }
    
    /**
     * 输出日志
     */
    public static void log(String message, Object... args) {
        // args is forwarded as the array received, with no formatting done at this level.
        service.log(message, args);
    }
    
    /**
     * 获取ImGui的UI构建接口
     */
    public static ImGuiApi getUi() {
        // With the no-op backend, each call returns a new NoOpImGuiApi.
        return service.getUi();
    }
    
    /**
     * 检查是否可用
     */
    public static boolean isAvailable() {
        // Reports only the flag and class check. If reflective construction failed, this still
        // returns true even though service holds the no-op backend.
        return imguiAvailable;
    }
    
    /**
     * logger, imguiAvailable and service are initialized in this textual order. createService
     * reads both earlier fields, so moving service above them would make it see a null logger and
     * a false flag.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishDebugService");
    
    private static final boolean imguiAvailable = checkImGuiAvailable();
    /**
     * Not final, though nothing in this class assigns it after initialization.
     */
    private static DebugBackend service = createService();
    
    private static boolean checkImGuiAvailable() {
        // The flag is checked first, so when it is off the ImGui class is never looked up.
        if (!WishFlags.isImguiEnabled()) {
            return false;
        }
        
        try {
            // Only a missing class yields false; a successful lookup also initializes the class.
            Class.forName("imgui.ImGui");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    private static DebugBackend createService() {
        if (imguiAvailable) {
            try {
                // Looking the implementation up by name leaves no compile-time reference to it
                // here. It must implement DebugBackend and have a no-argument constructor that can
                // be reached.
                Class<?> implClass = Class.forName("net.selvotro.wish.devonly.imgui.ImGuiDebugServiceImpl");
                return (DebugBackend) implClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // Any exception lands here, including a ClassCastException from the cast. Only its
                // message is logged, and control falls through to the no-op return.
                logger.warn("Failed to create ImGui debug implementation, falling back to no-op: {}", e.getMessage());
            }
        }
        return new NoOpDebugBackend();
    }
    
    /**
     * Accepts every call and discards it.
     */
    static class NoOpDebugBackend implements DebugBackend {
        @Override public void addWindow(String id, String displayName, String category, Runnable debugRenderer) {}
        @Override public void addDebugValue(String key, Object value) {}
        @Override public void addFloatValue(String label, float value) {}
        @Override public void log(String message, Object... args) {}
        
        @Override
        public ImGuiApi getUi() {
            return new NoOpImGuiApi();
        }
    }
    
    // 空实现：控件不做任何事，返回传入的值或 false
    static class NoOpImGuiApi implements ImGuiApi {
        @Override public void addText(String text) {}
        @Override public void addColoredText(float r, float g, float b, String text) {}
        @Override public void addBulletText(String text) {}
        @Override public void addSeparator() {}
        @Override public void sameLine() {}
        
        @Override
        public boolean button(String label) {
            // Always false, so any branch that runs on a true result is skipped.
            return false;
        }
        
        @Override
        public ImGuiApi.BoolRef2 checkbox(String label, ImGuiApi.BoolRef2 value) {
            return value;
        }
        
        @Override
        public ImGuiApi.FloatRef sliderFloat(String label, ImGuiApi.FloatRef value, float min, float max) {
            return value;
        }
        
        @Override
        public ImGuiApi.IntRef2 sliderInt(String label, ImGuiApi.IntRef2 value, int min, int max) {
            return value;
        }
        
        @Override
        public ImGuiApi.StringRef2 inputText(String label, ImGuiApi.StringRef2 value) {
            return value;
        }
        
        @Override
        public ImGuiApi.StringRef2 inputTextMultiline(String label, ImGuiApi.StringRef2 value) {
            return value;
        }
        
        @Override
        public float[] colorEdit(String label, float[] color) {
            return color;
        }
        
        @Override
        public float[] colorPicker(String label, float[] color) {
            return color;
        }
        
        @Override public void spacing() {}
        @Override public void beginGroup() {}
        
        @Override
        public boolean collapsingHeader(String label) {
            return false;
        }
        
        @Override public void pushId(String id) {}
        @Override public void popId(int count) {}
        @Override public void endGroup() {}
        
        @Override
        public boolean beginCombo(String label) {
            return false;
        }
        
        @Override public void endCombo() {}
        
        @Override
        public boolean selectable(String name) {
            return false;
        }
        
        @Override
        public boolean beginWindow(String name, ImGuiApi.BoolRef2 pOpen) {
            // Every begin, tree, header, combo, menu, tab, popup, child, column and table call in
            // this class returns false.
            return false;
        }
        
        @Override
        public boolean beginPopup(String name, int flags) {
            return false;
        }
        
        @Override
        public boolean beginWindowFlags(String name, ImGuiApi.BoolRef2 pOpen, int flags) {
            return false;
        }
        
        @Override public void endWindow() {}
        
        @Override
        public boolean treeNode(String id) {
            return false;
        }
        
        @Override
        public boolean beginChild(String id, float sizeX, float sizeY) {
            return false;
        }
        
        @Override
        public boolean beginChildBorder(String id, float sizeX, float sizeY, boolean border) {
            return false;
        }
        
        @Override public void endChild() {}
        @Override public void treePop(String id) {}
        
        @Override
        public boolean beginMenu(String name) {
            return false;
        }
        
        @Override
        public boolean beginMenuItem(String name, ImGuiApi.BoolRef2 pOpen) {
            return false;
        }
        
        @Override
        public boolean beginTabItem(String id) {
            return false;
        }
        
        @Override public void endTabItem() {}
        @Override public void endTabBar() {}
        @Override public void setTooltip(String tooltip) {}
        
        @Override
        public boolean isItemActive() {
            return false;
        }
        
        @Override public void plotLines(String label, float[] values) {}
        @Override public void plotHistogram(String label, float[] values) {}
        
        @Override
        public boolean beginColumns(String id, int columns) {
            return false;
        }
        
        @Override
        public boolean beginTable(String id, int columns, int flags) {
            return false;
        }
        
        @Override public void endTable() {}
        @Override public void nextColumn() {}
        @Override public void endColumns() {}
        @Override public void labelValue(String label, Object value) {}
        @Override public void progressBar(float progress, String overlay) {}
    }
}
