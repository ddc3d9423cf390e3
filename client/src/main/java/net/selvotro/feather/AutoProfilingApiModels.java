/*
 * Defines the JSON payloads for automatic profiling, read and written by Gson through the
 * @SerializedName keys. The outgoing types are immutable: EligibilityRequest bundles TriggerStats
 * with EnvironmentInfo (which holds ModInfo entries), and CompleteRequest carries an array of
 * BucketStats. These types, and FailRequest, have private final fields set only by their
 * constructors and value-based equals, hashCode and toString. The incoming types
 * (EligibilityResponse with its Thresholds and Range values, UploadTicket and DetectionConfig)
 * have public non-final boxed fields that Gson fills, so any of them reads as null when its key is
 * missing from the JSON. Each wire name comes from the annotation rather than the Java field name,
 * so renaming a field keeps the JSON unchanged while editing an annotation changes it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Serves only as a namespace for the nested types; the private constructor and final modifier mean
 * it is never instantiated or extended.
 */
public final class AutoProfilingApiModels {
    private AutoProfilingApiModels() {
    }

    /**
     * Pairs the trigger statistics and the environment description into one JSON object with the
     * keys "trigger" and "environment"; the constructor accepts null for either and stores both
     * references as given.
     */
    public static final class EligibilityRequest {

        @SerializedName("trigger")
        private final TriggerStats trigger;

        @SerializedName("environment")
        private final EnvironmentInfo environment;

        public EligibilityRequest(TriggerStats trigger, EnvironmentInfo environment) {
            this.trigger = trigger;
            this.environment = environment;
        }

        public TriggerStats getTrigger() {
            return this.trigger;
        }

        public EnvironmentInfo getEnvironment() {
            return this.environment;
        }

        /**
         * Equality is deep because it delegates to TriggerStats.equals and EnvironmentInfo.equals;
         * a null field equals only a null field, and the first mismatch returns false without
         * checking the rest.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof EligibilityRequest)) return false;
            final EligibilityRequest other = (EligibilityRequest) o;
            final Object this$trigger = this.getTrigger();
            final Object other$trigger = other.getTrigger();
            if (this$trigger == null ? other$trigger != null : !this$trigger.equals(other$trigger)) return false;
            final Object this$environment = this.getEnvironment();
            final Object other$environment = other.getEnvironment();
            if (this$environment == null ? other$environment != null : !this$environment.equals(other$environment))
                return false;
            return true;
        }

        /**
         * Each field folds in as result * 59 + fieldHash, with 43 standing in for null; with both
         * fields null the result is (1*59+43)*59+43 = 6061.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $trigger = this.getTrigger();
            result = result * PRIME + ($trigger == null ? 43 : $trigger.hashCode());
            final Object $environment = this.getEnvironment();
            result = result * PRIME + ($environment == null ? 43 : $environment.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AutoProfilingApiModels.EligibilityRequest(trigger=" + this.getTrigger() + ", environment=" + this.getEnvironment() + ")";
        }
    }

    /**
     * Summarises the frame timing and entity counts behind a trigger: minutes since joining a
     * world, low and high entity counts, and average, median, p95 and p99 frame times in
     * milliseconds. Every field is primitive, so no value can be null and Gson writes every key.
     */
    public static final class TriggerStats {

        @SerializedName("minutesSinceWorldJoin")
        private final long minutesSinceWorldJoin;

        @SerializedName("lowEntityCount")
        private final int lowEntityCount;

        @SerializedName("highEntityCount")
        private final int highEntityCount;

        @SerializedName("avgFrameMs")
        private final float avgFrameMs;

        @SerializedName("medianFrameMs")
        private final float medianFrameMs;

        @SerializedName("p95FrameMs")
        private final float p95FrameMs;

        @SerializedName("p99FrameMs")
        private final float p99FrameMs;

        /**
         * No value is checked or normalised, and the four float arguments share a type, so
         * swapping two of them still compiles and silently puts numbers under the wrong JSON keys.
         */
        public TriggerStats(long minutesSinceWorldJoin, int lowEntityCount, int highEntityCount, float avgFrameMs, float medianFrameMs, float p95FrameMs, float p99FrameMs) {
            this.minutesSinceWorldJoin = minutesSinceWorldJoin;
            this.lowEntityCount = lowEntityCount;
            this.highEntityCount = highEntityCount;
            this.avgFrameMs = avgFrameMs;
            this.medianFrameMs = medianFrameMs;
            this.p95FrameMs = p95FrameMs;
            this.p99FrameMs = p99FrameMs;
        }

        public long getMinutesSinceWorldJoin() {
            return this.minutesSinceWorldJoin;
        }

        public int getLowEntityCount() {
            return this.lowEntityCount;
        }

        public int getHighEntityCount() {
            return this.highEntityCount;
        }

        public float getAvgFrameMs() {
            return this.avgFrameMs;
        }

        public float getMedianFrameMs() {
            return this.medianFrameMs;
        }

        public float getP95FrameMs() {
            return this.p95FrameMs;
        }

        public float getP99FrameMs() {
            return this.p99FrameMs;
        }

        /**
         * The floats are compared with Float.compare rather than ==, so NaN equals NaN and 0.0f
         * differs from -0.0f; this matches the Float.floatToIntBits values used in hashCode,
         * keeping equal objects at equal hashes.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof TriggerStats)) return false;
            final TriggerStats other = (TriggerStats) o;
            if (this.getMinutesSinceWorldJoin() != other.getMinutesSinceWorldJoin()) return false;
            if (this.getLowEntityCount() != other.getLowEntityCount()) return false;
            if (this.getHighEntityCount() != other.getHighEntityCount()) return false;
            if (Float.compare(this.getAvgFrameMs(), other.getAvgFrameMs()) != 0) return false;
            if (Float.compare(this.getMedianFrameMs(), other.getMedianFrameMs()) != 0) return false;
            if (Float.compare(this.getP95FrameMs(), other.getP95FrameMs()) != 0) return false;
            if (Float.compare(this.getP99FrameMs(), other.getP99FrameMs()) != 0) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $minutesSinceWorldJoin = this.getMinutesSinceWorldJoin();
            // The long is reduced to an int by XORing its high 32 bits into its low 32 bits; for
            // 2^32 + 5 the high half is 1, 5 XOR 1 is 4, and 4 is what gets mixed in.
            result = result * PRIME + (int) ($minutesSinceWorldJoin >>> 32 ^ $minutesSinceWorldJoin);
            result = result * PRIME + this.getLowEntityCount();
            result = result * PRIME + this.getHighEntityCount();
            result = result * PRIME + Float.floatToIntBits(this.getAvgFrameMs());
            result = result * PRIME + Float.floatToIntBits(this.getMedianFrameMs());
            result = result * PRIME + Float.floatToIntBits(this.getP95FrameMs());
            result = result * PRIME + Float.floatToIntBits(this.getP99FrameMs());
            return result;
        }

        @Override
        public String toString() {
            return "AutoProfilingApiModels.TriggerStats(minutesSinceWorldJoin=" + this.getMinutesSinceWorldJoin() + ", lowEntityCount=" + this.getLowEntityCount() + ", highEntityCount=" + this.getHighEntityCount() + ", avgFrameMs=" + this.getAvgFrameMs() + ", medianFrameMs=" + this.getMedianFrameMs() + ", p95FrameMs=" + this.getP95FrameMs() + ", p99FrameMs=" + this.getP99FrameMs() + ")";
        }
    }

    /**
     * Describes the running setup: game version, client build and channel, OS, Java version, CPU
     * and GPU strings, maximum memory in megabytes, the vsync flag and a list of mods. The string
     * fields and the list may be null, and the list is stored by reference, so later changes to
     * the caller's list also show up in equals, hashCode and the serialized output.
     */
    public static final class EnvironmentInfo {

        @SerializedName("mcVersion")
        private final String mcVersion;

        @SerializedName("clientBuild")
        private final String clientBuild;

        @SerializedName("buildChannel")
        private final String buildChannel;

        @SerializedName("os")
        private final String os;

        @SerializedName("javaVersion")
        private final String javaVersion;

        @SerializedName("cpu")
        private final String cpu;

        @SerializedName("gpu")
        private final String gpu;

        @SerializedName("maxMemoryMb")
        private final long maxMemoryMb;

        @SerializedName("vsync")
        private final boolean vsync;

        @SerializedName("mods")
        private final List<ModInfo> mods;

        public EnvironmentInfo(String mcVersion, String clientBuild, String buildChannel, String os, String javaVersion, String cpu, String gpu, long maxMemoryMb, boolean vsync, List<ModInfo> mods) {
            this.mcVersion = mcVersion;
            this.clientBuild = clientBuild;
            this.buildChannel = buildChannel;
            this.os = os;
            this.javaVersion = javaVersion;
            this.cpu = cpu;
            this.gpu = gpu;
            this.maxMemoryMb = maxMemoryMb;
            this.vsync = vsync;
            this.mods = mods;
        }

        public String getMcVersion() {
            return this.mcVersion;
        }

        public String getClientBuild() {
            return this.clientBuild;
        }

        public String getBuildChannel() {
            return this.buildChannel;
        }

        public String getOs() {
            return this.os;
        }

        public String getJavaVersion() {
            return this.javaVersion;
        }

        public String getCpu() {
            return this.cpu;
        }

        public String getGpu() {
            return this.gpu;
        }

        public long getMaxMemoryMb() {
            return this.maxMemoryMb;
        }

        public boolean isVsync() {
            return this.vsync;
        }

        public List<ModInfo> getMods() {
            return this.mods;
        }

        /**
         * The cheap primitive fields are compared first, then each string is compared null-safely,
         * and the mods lists last through List.equals, which is order-sensitive: the same mods in
         * a different order make two instances unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof EnvironmentInfo)) return false;
            final EnvironmentInfo other = (EnvironmentInfo) o;
            if (this.getMaxMemoryMb() != other.getMaxMemoryMb()) return false;
            if (this.isVsync() != other.isVsync()) return false;
            final Object this$mcVersion = this.getMcVersion();
            final Object other$mcVersion = other.getMcVersion();
            if (this$mcVersion == null ? other$mcVersion != null : !this$mcVersion.equals(other$mcVersion))
                return false;
            final Object this$clientBuild = this.getClientBuild();
            final Object other$clientBuild = other.getClientBuild();
            if (this$clientBuild == null ? other$clientBuild != null : !this$clientBuild.equals(other$clientBuild))
                return false;
            final Object this$buildChannel = this.getBuildChannel();
            final Object other$buildChannel = other.getBuildChannel();
            if (this$buildChannel == null ? other$buildChannel != null : !this$buildChannel.equals(other$buildChannel))
                return false;
            final Object this$os = this.getOs();
            final Object other$os = other.getOs();
            if (this$os == null ? other$os != null : !this$os.equals(other$os)) return false;
            final Object this$javaVersion = this.getJavaVersion();
            final Object other$javaVersion = other.getJavaVersion();
            if (this$javaVersion == null ? other$javaVersion != null : !this$javaVersion.equals(other$javaVersion))
                return false;
            final Object this$cpu = this.getCpu();
            final Object other$cpu = other.getCpu();
            if (this$cpu == null ? other$cpu != null : !this$cpu.equals(other$cpu)) return false;
            final Object this$gpu = this.getGpu();
            final Object other$gpu = other.getGpu();
            if (this$gpu == null ? other$gpu != null : !this$gpu.equals(other$gpu)) return false;
            final Object this$mods = this.getMods();
            final Object other$mods = other.getMods();
            if (this$mods == null ? other$mods != null : !this$mods.equals(other$mods)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $maxMemoryMb = this.getMaxMemoryMb();
            result = result * PRIME + (int) ($maxMemoryMb >>> 32 ^ $maxMemoryMb);
            // A boolean contributes 79 when true and 97 when false; neither value depends on any
            // other field.
            result = result * PRIME + (this.isVsync() ? 79 : 97);
            final Object $mcVersion = this.getMcVersion();
            result = result * PRIME + ($mcVersion == null ? 43 : $mcVersion.hashCode());
            final Object $clientBuild = this.getClientBuild();
            result = result * PRIME + ($clientBuild == null ? 43 : $clientBuild.hashCode());
            final Object $buildChannel = this.getBuildChannel();
            result = result * PRIME + ($buildChannel == null ? 43 : $buildChannel.hashCode());
            final Object $os = this.getOs();
            result = result * PRIME + ($os == null ? 43 : $os.hashCode());
            final Object $javaVersion = this.getJavaVersion();
            result = result * PRIME + ($javaVersion == null ? 43 : $javaVersion.hashCode());
            final Object $cpu = this.getCpu();
            result = result * PRIME + ($cpu == null ? 43 : $cpu.hashCode());
            final Object $gpu = this.getGpu();
            result = result * PRIME + ($gpu == null ? 43 : $gpu.hashCode());
            final Object $mods = this.getMods();
            result = result * PRIME + ($mods == null ? 43 : $mods.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AutoProfilingApiModels.EnvironmentInfo(mcVersion=" + this.getMcVersion() + ", clientBuild=" + this.getClientBuild() + ", buildChannel=" + this.getBuildChannel() + ", os=" + this.getOs() + ", javaVersion=" + this.getJavaVersion() + ", cpu=" + this.getCpu() + ", gpu=" + this.getGpu() + ", maxMemoryMb=" + this.getMaxMemoryMb() + ", vsync=" + this.isVsync() + ", mods=" + this.getMods() + ")";
        }
    }

    /**
     * The Java field is modId but its JSON key is "id", and the constructor parameter is also
     * named id; renaming any of them leaves the wire format as it is.
     */
    public static final class ModInfo {

        @SerializedName("id")
        private final String modId;

        @SerializedName("version")
        private final String version;

        public ModInfo(String id, String version) {
            this.modId = id;
            this.version = version;
        }

        public String getModId() {
            return this.modId;
        }

        public String getVersion() {
            return this.version;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ModInfo)) return false;
            final ModInfo other = (ModInfo) o;
            final Object this$id = this.getModId();
            final Object other$id = other.getModId();
            if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
            final Object this$version = this.getVersion();
            final Object other$version = other.getVersion();
            if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $id = this.getModId();
            result = result * PRIME + ($id == null ? 43 : $id.hashCode());
            final Object $version = this.getVersion();
            result = result * PRIME + ($version == null ? 43 : $version.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AutoProfilingApiModels.ModInfo(id=" + this.getModId() + ", version=" + this.getVersion() + ")";
        }
    }

    public static final class CompleteRequest {

        @SerializedName("sizeBytes")
        private final long sizeBytes;

        @SerializedName("sha256")
        private final String sha256;

        @SerializedName("recordedSeconds")
        private final int recordedSeconds;

        @SerializedName("gzip")
        private final boolean gzip;

        /**
         * The array is stored and returned by reference, so whoever holds it can still change the
         * contents after construction, and those changes affect equals and hashCode.
         */
        @SerializedName("frameStats")
        private final BucketStats[] frameStats;

        @SerializedName("featherConfig")
        @Nullable
        private final String featherConfig;

        @SerializedName("minecraftOptions")
        @Nullable
        private final String minecraftOptions;

        @SerializedName("jvmVersion")
        private final String jvmVersion;

        @SerializedName("jvmVendor")
        private final String jvmVendor;

        @SerializedName("jvmArgs")
        private final java.util.List<String> jvmArgs;

        @SerializedName("endReason")
        @Nullable
        private final String endReason;

        /**
         * Eleven positional arguments, several of them adjacent Strings; passing them out of order
         * compiles without error, so callers must follow this exact sequence.
         */
        public CompleteRequest(long sizeBytes, String sha256, int recordedSeconds, boolean gzip, BucketStats[] frameStats, @Nullable String featherConfig, @Nullable String minecraftOptions, String jvmVersion, String jvmVendor, java.util.List<String> jvmArgs, @Nullable String endReason) {
            this.sizeBytes = sizeBytes;
            this.sha256 = sha256;
            this.recordedSeconds = recordedSeconds;
            this.gzip = gzip;
            this.frameStats = frameStats;
            this.featherConfig = featherConfig;
            this.minecraftOptions = minecraftOptions;
            this.jvmVersion = jvmVersion;
            this.jvmVendor = jvmVendor;
            this.jvmArgs = jvmArgs;
            this.endReason = endReason;
        }

        public long getSizeBytes() {
            return this.sizeBytes;
        }

        public String getSha256() {
            return this.sha256;
        }

        public int getRecordedSeconds() {
            return this.recordedSeconds;
        }

        public boolean isGzip() {
            return this.gzip;
        }

        public BucketStats[] getFrameStats() {
            return this.frameStats;
        }

        @Nullable
        public String getFeatherConfig() {
            return this.featherConfig;
        }

        @Nullable
        public String getMinecraftOptions() {
            return this.minecraftOptions;
        }

        public String getJvmVersion() {
            return this.jvmVersion;
        }

        public String getJvmVendor() {
            return this.jvmVendor;
        }

        public java.util.List<String> getJvmArgs() {
            return this.jvmArgs;
        }

        @Nullable
        public String getEndReason() {
            return this.endReason;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof CompleteRequest)) return false;
            final CompleteRequest other = (CompleteRequest) o;
            if (this.getSizeBytes() != other.getSizeBytes()) return false;
            if (this.getRecordedSeconds() != other.getRecordedSeconds()) return false;
            if (this.isGzip() != other.isGzip()) return false;
            final Object this$sha256 = this.getSha256();
            final Object other$sha256 = other.getSha256();
            if (this$sha256 == null ? other$sha256 != null : !this$sha256.equals(other$sha256)) return false;
            // An array's own equals checks identity only, so Arrays.deepEquals is used to compare
            // element by element through BucketStats.equals; two null arrays count as equal and a
            // null against a non-null array does not.
            if (!java.util.Arrays.deepEquals(this.getFrameStats(), other.getFrameStats())) return false;
            final Object this$featherConfig = this.getFeatherConfig();
            final Object other$featherConfig = other.getFeatherConfig();
            if (this$featherConfig == null ? other$featherConfig != null : !this$featherConfig.equals(other$featherConfig))
                return false;
            final Object this$minecraftOptions = this.getMinecraftOptions();
            final Object other$minecraftOptions = other.getMinecraftOptions();
            if (this$minecraftOptions == null ? other$minecraftOptions != null : !this$minecraftOptions.equals(other$minecraftOptions))
                return false;
            final Object this$jvmVersion = this.getJvmVersion();
            final Object other$jvmVersion = other.getJvmVersion();
            if (this$jvmVersion == null ? other$jvmVersion != null : !this$jvmVersion.equals(other$jvmVersion))
                return false;
            final Object this$jvmVendor = this.getJvmVendor();
            final Object other$jvmVendor = other.getJvmVendor();
            if (this$jvmVendor == null ? other$jvmVendor != null : !this$jvmVendor.equals(other$jvmVendor))
                return false;
            final Object this$jvmArgs = this.getJvmArgs();
            final Object other$jvmArgs = other.getJvmArgs();
            if (this$jvmArgs == null ? other$jvmArgs != null : !this$jvmArgs.equals(other$jvmArgs)) return false;
            final Object this$endReason = this.getEndReason();
            final Object other$endReason = other.getEndReason();
            if (this$endReason == null ? other$endReason != null : !this$endReason.equals(other$endReason))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $sizeBytes = this.getSizeBytes();
            result = result * PRIME + (int) ($sizeBytes >>> 32 ^ $sizeBytes);
            result = result * PRIME + this.getRecordedSeconds();
            result = result * PRIME + (this.isGzip() ? 79 : 97);
            final Object $sha256 = this.getSha256();
            result = result * PRIME + ($sha256 == null ? 43 : $sha256.hashCode());
            // Arrays.deepHashCode hashes the contents to stay consistent with deepEquals above; a
            // null array contributes 0 rather than the 43 used for null objects.
            result = result * PRIME + java.util.Arrays.deepHashCode(this.getFrameStats());
            final Object $featherConfig = this.getFeatherConfig();
            result = result * PRIME + ($featherConfig == null ? 43 : $featherConfig.hashCode());
            final Object $minecraftOptions = this.getMinecraftOptions();
            result = result * PRIME + ($minecraftOptions == null ? 43 : $minecraftOptions.hashCode());
            final Object $jvmVersion = this.getJvmVersion();
            result = result * PRIME + ($jvmVersion == null ? 43 : $jvmVersion.hashCode());
            final Object $jvmVendor = this.getJvmVendor();
            result = result * PRIME + ($jvmVendor == null ? 43 : $jvmVendor.hashCode());
            final Object $jvmArgs = this.getJvmArgs();
            result = result * PRIME + ($jvmArgs == null ? 43 : $jvmArgs.hashCode());
            final Object $endReason = this.getEndReason();
            result = result * PRIME + ($endReason == null ? 43 : $endReason.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Arrays.deepToString prints each BucketStats, whereas plain concatenation of an array
            // would print only its type and identity hash.
            return "AutoProfilingApiModels.CompleteRequest(sizeBytes=" + this.getSizeBytes() + ", sha256=" + this.getSha256() + ", recordedSeconds=" + this.getRecordedSeconds() + ", gzip=" + this.isGzip() + ", frameStats=" + java.util.Arrays.deepToString(this.getFrameStats()) + ", featherConfig=" + this.getFeatherConfig() + ", minecraftOptions=" + this.getMinecraftOptions() + ", jvmVersion=" + this.getJvmVersion() + ", jvmVendor=" + this.getJvmVendor() + ", jvmArgs=" + this.getJvmArgs() + ", endReason=" + this.getEndReason() + ")";
        }
    }

    /**
     * Timing summary for one range bounded by rangeMin and rangeMax: the sample count, then
     * average, p50, p95, p99 and maximum frame times in milliseconds. All fields are primitive, so
     * every key is written.
     */
    public static final class BucketStats {
        @SerializedName("rangeMin")
        private final int rangeMin;

        @SerializedName("rangeMax")
        private final int rangeMax;

        @SerializedName("samples")
        private final long samples;

        @SerializedName("avgMs")
        private final float avgMs;

        @SerializedName("p50Ms")
        private final float p50Ms;

        @SerializedName("p95Ms")
        private final float p95Ms;

        @SerializedName("p99Ms")
        private final float p99Ms;

        @SerializedName("maxMs")
        private final float maxMs;

        public BucketStats(int rangeMin, int rangeMax, long samples, float avgMs, float p50Ms, float p95Ms, float p99Ms, float maxMs) {
            this.rangeMin = rangeMin;
            this.rangeMax = rangeMax;
            this.samples = samples;
            this.avgMs = avgMs;
            this.p50Ms = p50Ms;
            this.p95Ms = p95Ms;
            this.p99Ms = p99Ms;
            this.maxMs = maxMs;
        }

        public int getRangeMin() {
            return this.rangeMin;
        }

        public int getRangeMax() {
            return this.rangeMax;
        }

        public long getSamples() {
            return this.samples;
        }

        public float getAvgMs() {
            return this.avgMs;
        }

        public float getP50Ms() {
            return this.p50Ms;
        }

        public float getP95Ms() {
            return this.p95Ms;
        }

        public float getP99Ms() {
            return this.p99Ms;
        }

        public float getMaxMs() {
            return this.maxMs;
        }

        /**
         * Uses the same Float.compare and floatToIntBits pairing as TriggerStats, so NaN values
         * compare equal and hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof BucketStats)) return false;
            final BucketStats other = (BucketStats) o;
            if (this.getRangeMin() != other.getRangeMin()) return false;
            if (this.getRangeMax() != other.getRangeMax()) return false;
            if (this.getSamples() != other.getSamples()) return false;
            if (Float.compare(this.getAvgMs(), other.getAvgMs()) != 0) return false;
            if (Float.compare(this.getP50Ms(), other.getP50Ms()) != 0) return false;
            if (Float.compare(this.getP95Ms(), other.getP95Ms()) != 0) return false;
            if (Float.compare(this.getP99Ms(), other.getP99Ms()) != 0) return false;
            if (Float.compare(this.getMaxMs(), other.getMaxMs()) != 0) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getRangeMin();
            result = result * PRIME + this.getRangeMax();
            final long $samples = this.getSamples();
            result = result * PRIME + (int) ($samples >>> 32 ^ $samples);
            result = result * PRIME + Float.floatToIntBits(this.getAvgMs());
            result = result * PRIME + Float.floatToIntBits(this.getP50Ms());
            result = result * PRIME + Float.floatToIntBits(this.getP95Ms());
            result = result * PRIME + Float.floatToIntBits(this.getP99Ms());
            result = result * PRIME + Float.floatToIntBits(this.getMaxMs());
            return result;
        }

        @Override
        public String toString() {
            return "AutoProfilingApiModels.BucketStats(rangeMin=" + this.getRangeMin() + ", rangeMax=" + this.getRangeMax() + ", samples=" + this.getSamples() + ", avgMs=" + this.getAvgMs() + ", p50Ms=" + this.getP50Ms() + ", p95Ms=" + this.getP95Ms() + ", p99Ms=" + this.getP99Ms() + ", maxMs=" + this.getMaxMs() + ")";
        }
    }

    /**
     * Gson fills these public fields from the eligibility answer; the boxed Integer and Long types
     * let a missing key read as null rather than 0, so callers must null-check before unboxing.
     */
    public static final class EligibilityResponse {

        @SerializedName("decision")
        public String decision;

        @SerializedName("reason")
        public String reason;

        @SerializedName("sessionId")
        public String sessionId;

        @SerializedName("durationSeconds")
        public Integer durationSeconds;

        @SerializedName("maxRecordingBytes")
        public Long maxRecordingBytes;

        @SerializedName("cooldownSeconds")
        public Long cooldownSeconds;

        @SerializedName("thresholds")
        public Thresholds thresholds;

        /**
         * Only a decision of "PROFILE" in any letter case together with a non-null sessionId
         * yields true. A decision of "profile" with a null sessionId yields false, and a null
         * decision yields false because the call is made on the constant, not on the field.
         */
        public boolean isProfileSession() {
            return "PROFILE".equalsIgnoreCase(this.decision) && this.sessionId != null;
        }
    }

    /**
     * Holds upload instructions: the target URL, extra headers as a string map, and an expiry in
     * seconds. Every field may be null when its key is missing.
     */
    public static final class UploadTicket {

        @SerializedName("url")
        public String url;

        @SerializedName("headers")
        public Map<String, String> headers;

        @SerializedName("expiresInSeconds")
        public Integer expiresInSeconds;
    }

    /**
     * Carries a single reason string under the key "reason"; equals and hashCode depend on that
     * string alone.
     */
    public static final class FailRequest {

        @SerializedName("reason")
        private final String reason;

        public FailRequest(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return this.reason;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof FailRequest)) return false;
            final FailRequest other = (FailRequest) o;
            final Object this$reason = this.getReason();
            final Object other$reason = other.getReason();
            if (this$reason == null ? other$reason != null : !this$reason.equals(other$reason)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $reason = this.getReason();
            result = result * PRIME + ($reason == null ? 43 : $reason.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AutoProfilingApiModels.FailRequest(reason=" + this.getReason() + ")";
        }
    }

    /**
     * Limits read from JSON: the minimum session length, the entity-count bounds, the idle timeout
     * and three ranges. The Java names lowBucket, midBucket and highBucket map to the keys
     * "bucket0", "bucket1" and "bucket2", so the JSON must use the numbered keys.
     */
    public static final class Thresholds {

        @SerializedName("minSessionSeconds")
        public Integer minSessionSeconds;

        @SerializedName("lowEntityMax")
        public Integer lowEntityMax;

        @SerializedName("highEntityMin")
        public Integer highEntityMin;

        @SerializedName("idleTimeoutSeconds")
        public Integer idleTimeoutSeconds;

        @SerializedName("bucket0")
        public Range lowBucket;

        @SerializedName("bucket1")
        public Range midBucket;

        @SerializedName("bucket2")
        public Range highBucket;
    }

    /**
     * Either bound is a boxed Integer and may be null when its key is missing; nothing here checks
     * that min is at most max.
     */
    public static final class Range {

        @SerializedName("min")
        public Integer min;

        @SerializedName("max")
        public Integer max;
    }

    /**
     * Holds a detection switch and a Thresholds value of the same type that EligibilityResponse
     * carries. detectionEnabled is a boxed Boolean that reads as null when absent, so unboxing it
     * directly can throw a NullPointerException.
     */
    public static final class DetectionConfig {

        @SerializedName("detectionEnabled")
        public Boolean detectionEnabled;

        @SerializedName("thresholds")
        public Thresholds thresholds;
    }
}
