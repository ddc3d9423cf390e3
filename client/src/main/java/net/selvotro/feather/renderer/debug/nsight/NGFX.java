/*
 * Declares a JNA binding for a native injection library: installations are enumerated, then the
 * activities of one installation, settings can be loaded from a project file or JSON, and the
 * chosen activity is injected into the current process and run with ExecuteActivityCommand.
 */
package net.selvotro.feather.renderer.debug.nsight;

import com.sun.jna.Library;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

public interface NGFX extends Library {

    int NGFX_INJECTION_ACTIVITY_UNKNOWN = 0;
    int NGFX_INJECTION_ACTIVITY_FRAME_DEBUGGER = 1;
    int NGFX_INJECTION_ACTIVITY_GENERATE_CPP_CAPTURE = 3;
    int NGFX_INJECTION_ACTIVITY_GPU_TRACE = 4;
    int NGFX_INJECTION_ACTIVITY_PYLON_CAPTURE = 5;
    int NGFX_INJECTION_ACTIVITY_SHADER_DEBUGGER = 6;

    int NGFX_INJECTION_RESULT_OK = 0;

    /**
     * Each call returns an int status to compare with NGFX_INJECTION_RESULT_OK; count is passed by
     * reference, and JNA passes a Structure argument as a pointer to its native memory.
     */
    int NGFX_Injection_EnumerateInstallations(IntByReference count, Installation installations);
    int NGFX_Injection_EnumerateActivities(Installation installation, IntByReference count, Activity activities);

    int NGFX_Injection_InjectToProcess(Installation installation, Activity activity);
    int NGFX_Injection_ExecuteActivityCommand();

    int NGFX_Injection_SetActivitySettingsFromProjectFile(Installation installation, WString projectFile);
    int NGFX_Injection_SetActivitySettingsFromProjectJson(Installation installation, String projectJson);

    /**
     * getFieldOrder fixes the native layout, so the listed names must follow the native struct's
     * field order.
     */
    class Installation extends Structure {

        public short sku;
        public short versionMajor;
        public short versionMinor;
        public short versionPatch;
        public WString installationPath;

        @Override
        protected List<String> getFieldOrder() {
            return List.of("sku", "versionMajor", "versionMinor", "versionPatch", "installationPath");
        }

    }

    /**
     * Same rule as Installation: the field order list decides the native layout.
     */
    class Activity extends Structure {

        public int type;
        public String description;

        @Override
        protected List<String> getFieldOrder() {
            return List.of("type", "description");
        }
    }

}
