/*
 * JNA binding for a native library whose functions all return int result codes. DriverInfo and
 * DriverErrorInfo are JNA structures passed by pointer, and their field order fixes the native
 * memory layout.
 */
package net.selvotro.feather;

import com.sun.jna.Library;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.util.List;

public interface DriverLibrary extends Library {
    /**
     * Result codes returned by the int methods; no constant has the value 2.
     */
    int RESULT_OK = 0;
    int RESULT_INVALID_ARG = 1;
    int RESULT_FAILED = 3;
    int RESULT_NOT_SUPPORTED = 4;
    int RESULT_NOT_FOUND = 5;
    int RESULT_UNKNOWN = 6;

    /**
     * RESULT_NONE shares the value 0 with RESULT_OK.
     */
    int RESULT_NONE = 0;

    class DriverInfo extends Structure {
        public short sku;
        public short versionMajor;
        public short versionMinor;
        public short versionPatch;
        public WString installationPath;

        /**
         * JNA lays out the native struct in exactly this order, four shorts then a wide-string
         * pointer, so it must match the native declaration.
         */
        @Override
        protected List<String> getFieldOrder() {
            return List.of(
                    "sku",
                    "versionMajor",
                    "versionMinor",
                    "versionPatch",
                    "installationPath"
            );
        }
    }

    class DriverErrorInfo extends Structure {
        public int type;
        public String description;

        @Override
        protected List<String> getFieldOrder() {
            return List.of(
                    "type",
                    "description"
            );
        }
    }

    int initialize();

    int loadDriver(DriverInfo driverInfo, WString dllPath);

    int loadDriver(DriverInfo driverInfo, String dllPath);

    /**
     * count is passed by reference so the native side can write a value back into it.
     */
    int enumerateInstallations(IntByReference count, DriverInfo outArray);

    int enumerateActivities(DriverInfo driverInfo, IntByReference count, DriverErrorInfo outArray);

    int injectToProcess(DriverInfo driverInfo, DriverErrorInfo outArray);
}
