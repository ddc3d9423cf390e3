package net.selvotro.feather.renderer.debug.nsight;

import com.sun.jna.Library;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

/**
 * JNA binding: each method calls the native function of the same name, and results are compared
 * against NGFX_INJECTION_RESULT_OK.
 */
public interface NGFX extends Library {

    /**
     * Injection activity - unknown.
     */
    int NGFX_INJECTION_ACTIVITY_UNKNOWN = 0;

    /**
     * Injection activity - frame debugger.
     */
    int NGFX_INJECTION_ACTIVITY_FRAME_DEBUGGER = 1;

    /**
     * Injection activity - CPP capture generate.
     */
    int NGFX_INJECTION_ACTIVITY_GENERATE_CPP_CAPTURE = 3;

    /**
     * Injection activity - GPU trace.
     */
    int NGFX_INJECTION_ACTIVITY_GPU_TRACE = 4;

    /**
     * Injection activity - pylon capture.
     */
    int NGFX_INJECTION_ACTIVITY_PYLON_CAPTURE = 5;

    /**
     * Injection activity - shader debugger.
     */
    int NGFX_INJECTION_ACTIVITY_SHADER_DEBUGGER = 6;

    /**
     * Success result flag.
     */
    int NGFX_INJECTION_RESULT_OK = 0;

    /**
     * Describes an instance of Nsight Graphics installation.
     */
    class InstallationInfo extends Structure {
        /**
         * The field types and their order must match the native struct, because JNA lays out
         * memory from them.
         */
        public short sku;

        public short versionMajor;

        public short versionMinor;

        public short versionPatch;

        /**
         * WString maps to a native wide-character string.
         */
        public WString installationPath;

        /**
         * JNA reads and writes fields in exactly this order. Reordering these names shifts every
         * field read from native memory.
         */
        @Override
        protected List<String> getFieldOrder() {

            // The names must equal the Java field names exactly, or JNA rejects the structure.
            return List.of(
                    "sku",
                    "versionMajor",
                    "versionMinor",
                    "versionPatch",
                    "installationPath");
        }
    }

    /**
     * Represents an injection activity supported by an Nsight Graphics installation.
     */
    class Activity extends Structure {
        /**
         * Compared against the NGFX_INJECTION_ACTIVITY_* constants.
         */
        public int type;

        /**
         * A plain String maps to a native char pointer, unlike installationPath.
         */
        public String description;

        @Override
        protected List<String> getFieldOrder() {

            // Order must match the native layout: type first, then description.
            return List.of(
                    "type",
                    "description");

        }
    }

    /**
     * Enumerates Nsight Graphics installations installed on the system.
     *
     * @param numInstallations Returns the number of found installations.
     * @param installations    Returns the found installations. When null, only `numInstallations` is filled out.
     * @return {@link #NGFX_INJECTION_RESULT_OK} if successful, another result otherwise.
     */
    int NGFX_Injection_EnumerateInstallations(IntByReference numInstallations, InstallationInfo installations);

    /**
     * Enumerates activities supported by the installation represented by the `installation` parameter.
     *
     * @param installation  This parameter identifies the installation for which to enumerate activities.
     * @param numActivities Returns the number of activities supported.
     * @param activities    Returns activities. When this parameter is null, the
     *                      `numActivities` parameter is filled out and no activities are returned.
     * @return {@link #NGFX_INJECTION_RESULT_OK} if successful, another result otherwise.
     */
    int NGFX_Injection_EnumerateActivities(InstallationInfo installation, IntByReference numActivities, Activity activities);

    /**
     * Injects into the calling process to enable Nsight Graphics functionality.
     *
     * @param installation This parameter identifies the installation to inject.
     * @param activity     Specifies the injection activity.
     * @return {@link #NGFX_INJECTION_RESULT_OK} if successful, another result otherwise.
     */
    int NGFX_Injection_InjectToProcess(InstallationInfo installation, Activity activity);

    /**
     * Allows to execute activity-specific commands.
     *
     * @return the native result code.
     */
    int NGFX_Injection_ExecuteActivityCommand();

    /**
     * Sets injection and activity settings from a saved project file.
     *
     * @param installation This parameter identifies the installation to inject.
     * @param projectFile  Full path to the project file.
     * @return {@link #NGFX_INJECTION_RESULT_OK} if successful, another result otherwise.
     */
    int NGFX_Injection_SetActivitySettingsFromProjectFile(InstallationInfo installation, WString projectFile);

    /**
     * Sets injection and activity settings from project's JSON data.
     *
     * @param installation This parameter identifies the installation to inject.
     * @param projectJson  JSON data which contains project settings.
     * @return {@link #NGFX_INJECTION_RESULT_OK} if successful, another result otherwise.
     */
    int NGFX_Injection_SetActivitySettingsFromProjectJson(InstallationInfo installation, String projectJson);
}
