/*
 * Names integer codes from 8 to 254 for use inside this package. The fields are listed in
 * non-decreasing order of value, with unassigned stretches between some neighbours. No field is
 * mutable and no method reads or writes shared state. The class cannot be instantiated, so it is
 * used only through its static fields.
 */
package net.selvotro.feather;

/**
 * Holds integer identifiers only. The class is package-private, so these public fields are
 * reachable only from within net.selvotro.feather. Every field is a compile-time constant, so
 * its value is copied into each class that reads it. A changed number takes effect in a caller
 * only once that caller is recompiled.
 */
final class RhiConstants {
    /**
     * Numbering starts at 8, and no field here takes 0 through 7. Each value is a constant
     * expression, so it can also serve as a case label in a switch over an int.
     */
    public static final int LIGHT_PROVIDER = 8;
    public static final int LINE_WIDTH_MEMORY = 9;
    /**
     * No field takes 10 or 11, so this value follows LINE_WIDTH_MEMORY with a gap of two.
     */
    public static final int RENDERER_MEMORY = 12;
    public static final int SIGN_LINE_WIDTHS = 13;
    /**
     * 14 and 15 are not assigned by any field here.
     */
    public static final int GRID_CELLS = 16;
    public static final int RENDER_COMMAND_COMPARATOR = 17;
    public static final int BOUNDS_INTERSECTABLE = 18;
    public static final int CHANGE_COUNTER = 19;
    public static final int BLEND_COMPATIBILITY = 20;
    public static final int TAB_LIST_REPLAYER = 21;
    public static final int LIGHT_COORDS_CACHE = 21;
    /**
     * 22 is left unassigned between the fields on either side.
     */
    public static final int LAST_LOOKUP_CACHE = 23;
    public static final int LIGHT_CACHES = 24;
    public static final int PENDING_TICK_COUNTER = 25;
    public static final int PIP_RENDER_CONTEXT = 25;
    /**
     * 26 is unassigned, so this value follows the 25 above with a gap of one.
     */
    public static final int PIPELINE_STATE_APPLIER = 27;
    public static final int PIPELINE_CACHE = 28;
    public static final int RENDER_PIPELINE_FACTORY = 29;
    public static final int TEXTURED_LAYER_FACTORY = 30;
    public static final int ATTACHMENT_CONFIG = 31;
    public static final int BLUR_POST_EFFECT = 32;
    public static final int POST_PROCESS_PASSES = 33;
    public static final int RENDER_FRAME_STATE = 34;
    public static final int FRAME_EXECUTOR = 35;
    public static final int UTILITY_HOLDER = 36;
    public static final int OUTPUT_VIEW_CACHE = 37;
    public static final int RESERVED_MARKER = 38;
    public static final int RENDER_GRAPH = 39;
    public static final int RENDER_GRAPH_BUILDER2 = 40;
    public static final int RENDER_PHASE = 41;
    public static final int RENDER_GRAPH_BUILDER = 42;
    public static final int TRANSIENT_TEXTURE_POOL = 43;
    public static final int COLOR_LOAD_OP = 44;
    public static final int DEPTH_LOAD_OP = 45;
    public static final int TEXTURE_CACHE2 = 46;
    public static final int PROFILING_COUNTERS = 47;
    public static final int GEOMETRY_BATCH_MERGER = 48;
    public static final int TOGGLE_STATE = 49;
    public static final int GEOMETRY_BATCHER = 50;
    public static final int RENDER_PASS_STATS = 51;
    public static final int GEOMETRY_CACHE = 52;
    public static final int GEOMETRY_GROUP = 53;
    public static final int GEOMETRY_BATCHER2 = 54;
    public static final int COMMAND_DEBUG_REGISTRY = 55;
    public static final int RESETTABLE_FLAG = 56;
    public static final int RENDER_COMMANDS = 57;
    /**
     * Values 58 through 64 are not used by any field, so the sequence jumps from 57 straight to 65
     * here.
     */
    public static final int DRAW_COMMAND_EXECUTOR = 65;
    public static final int DEFERRED_RENDER_COMMANDS = 66;
    public static final int SELF_CLOSING = 67;
    public static final int RENDER_BACKEND = 68;
    public static final int ENABLEABLE = 69;
    public static final int COMMAND_COLLECT_LISTENER = 70;
    public static final int IMMEDIATE_DECLARATIONS = 71;
    public static final int TOGGLE_STATE2 = 72;
    public static final int BLIT_REQUEST = 73;
    public static final int SIZE2I = 74;
    public static final int CLIP_REGION = 75;
    public static final int RESOURCE_STATE = 76;
    public static final int TEXTURE_HANDLE = 77;
    public static final int TEXTURE_REGION4 = 78;
    public static final int RENDER_CONTEXT = 79;
    public static final int THEME_DATA_PROVIDER = 80;
    public static final int RDG_CONTEXT_MANAGER = 81;
    public static final int RENDER_TARGET_SET = 82;
    public static final int COLOR_DEPTH_TARGETS = 83;
    public static final int FRAMEBUFFER_TEXTURES = 84;
    public static final int RESOURCE_DESCRIPTOR = 85;
    public static final int OUTPUT_COLOR_TARGET = 86;
    public static final int RENDER_SYSTEM_DEPTH_SOURCE = 87;
    public static final int PERF_COUNTER = 88;
    public static final int PASS_TIMING_TRACKER = 89;
    public static final int RENDER_GRAPH_DUMPER = 90;
    public static final int RENDER_GRAPH_STATS = 91;
    public static final int SCENE_DEBUG_HELPER = 92;
    public static final int TEXTURE_ATLAS_MANAGER = 93;
    /**
     * 94 is skipped, so this field follows TEXTURE_ATLAS_MANAGER at 93 with a gap of one.
     */
    public static final int TEXTURE_REGION3 = 95;
    public static final int CACHE_KEY = 96;
    public static final int ATLAS_LISTENER = 97;
    public static final int MAX_RECTS_PACKER = 98;
    public static final int FEATURE_MANAGER = 99;
    public static final int BLUR_EFFECT_LAYER = 100;
    public static final int BLUR_RENDERER = 101;
    public static final int POST_PROCESS_PASS = 102;
    public static final int BLIT_STATE_IMPL = 103;
    public static final int ABSTRACT_TEXTURE_SLOT = 104;
    public static final int RENDER_PASS2 = 105;
    public static final int PIPELINE_DATA = 106;
    public static final int PHASED_PIPELINE_RUNNER = 107;
    public static final int SCREEN_LISTENER = 108;
    public static final int EXECUTION_STEP = 109;
    public static final int RENDER_QUEUE2 = 110;
    public static final int RASTER_RENDER_PASS = 111;
    public static final int RASTER_RENDER_PASS_BUILDER = 112;
    public static final int BASE_MARKER = 113;
    public static final int RENDER_SURFACE = 114;
    public static final int GLOBAL_UNIFORM_DATA = 115;
    public static final int FRAME_RESOLVER = 116;
    public static final int GLOBAL_UNIFORM_DATA_MANAGER = 117;
    public static final int UNIFORM_BUFFERS = 118;
    public static final int GLOBAL_UNIFORM_SCOPE = 119;
    public static final int THEME_METADATA = 120;
    public static final int RENDER_SYSTEM_STATE = 121;
    public static final int RESOLVED_UNIFORM_DATA = 122;
    public static final int TASK_PASS = 123;
    public static final int UNMAPPED_124 = 124;
    public static final int MODULE_PROVIDER = 125;
    public static final int PASS_BUILDER = 126;
    public static final int READBACK_TEXTURE_INFO = 127;
    public static final int RENDER_PASS_TRACKER = 128;
    public static final int RENDER_GRAPH_TEXTURE_TRACKER = 129;
    public static final int RENDER_GRAPH_RESOURCE_POOL = 130;
    public static final int OFFSET_TRANSFORM = 131;
    public static final int RDG_CONTEXT_LISTENER = 132;
    public static final int LIGHT_LEVEL_LISTENER = 133;
    public static final int RESOURCE_POOL = 134;
    public static final int PASS_RESOURCE_LIST = 135;

    /**
     * After 135 the numbering resumes at 144, which leaves 136 through 143 free for new names
     * without a collision.
     */
    public static final int RENDER_PHASE_STATE = 144;
    public static final int RESOURCE_LIFECYCLE_MANAGER = 145;
    /**
     * 146 through 159 are unassigned between this field and RESOURCE_LIFECYCLE_MANAGER.
     */
    public static final int ID_PROVIDER = 160;
    public static final int TARGET_PROVIDER = 161;
    public static final int PROJECTION_SOURCE = 162;
    public static final int ORDERING_POLICY = 163;
    public static final int MATRIX_TRANSFORM2 = 164;
    public static final int GUI_RENDER_EVENT = 165;
    public static final int DEFERRED_VERTEX_BATCHER = 166;
    public static final int DEFERRED_GEOMETRY = 167;
    public static final int SCENE_BATCHER = 168;
    public static final int INTERLEAVED_COLLECT_LISTENER = 169;
    public static final int SCENE_COLLECT_HOOK = 170;
    public static final int QUAD_GEOMETRY = 171;
    public static final int SCENE_DATA_TRACKER = 172;
    public static final int GEOMETRY_RADIX_SORTER = 173;
    public static final int GEOMETRY_Z_FUNCTION = 174;
    public static final int ITEM_READBACK_FEATURE = 175;
    public static final int SCHEDULED_RENDER_TASK = 176;
    public static final int RENDER_PIPELINE2 = 177;
    public static final int RENDER_TASK_HANDLE = 178;
    public static final int SCHEDULED_RENDER_REQUEST = 179;
    public static final int OPERATION_TIMEOUT_EXCEPTION = 180;
    public static final int TEXTURE_DOWNLOAD_TASK = 181;
    public static final int SCHEDULED_TASK_PIPELINE = 182;
    public static final int TEXTURE_SIZE_LIMITS = 183;
    /**
     * 184 and 185 are not taken, which breaks the otherwise unbroken run that starts at 160.
     */
    public static final int STAGING_BUFFER_CONFIG = 186;
    public static final int STAGING_UPLOADER = 187;
    public static final int RHI_BRIDGE = 188;
    public static final int GPU_FENCE_WRAPPER = 189;
    public static final int IMMEDIATE_OFFSET_PROVIDER = 190;
    public static final int RHI_WRAPPER = 191;
    public static final int WRAPPER_HOLDER = 192;

    /**
     * No field takes 193 through 218. This is the widest unassigned stretch in the list.
     */
    public static final int RHI_TEXTURE_PROVIDER = 219;
    public static final int RHI_VIEW_PROVIDER = 220;
    public static final int BLIT_CHECK = 221;
    public static final int WRAPPED_RHI_TEXTURE = 222;
    public static final int EXTERNAL_GL_TEXTURE = 223;
    /**
     * 224 and 225 are unassigned.
     */
    public static final int TEXTURE_VIEW_WRAPPER = 226;
    /**
     * 227 and 228 are unassigned.
     */
    public static final int VULKAN_FEATURE_ENABLER = 229;
    /**
     * 230 is unassigned.
     */
    public static final int HEADLESS_TEXTURES = 231;
    /**
     * 232 through 242 are not used by any field.
     */
    public static final int VULKAN_MOD_BRIDGE = 243;
    public static final int SUBMISSION_QUEUE = 244;
    /**
     * 245 is skipped between SUBMISSION_QUEUE and this field.
     */
    public static final int VULKAN_MOD_INTEGRATION = 246;
    public static final int TEXTURE_ALIAS_CACHE = 247;
    public static final int TRANSIENT_BUFFER_POOL = 248;
    public static final int RENDER_PASS_CONTEXT = 249;
    public static final int RENDER_TYPE_DRAWER = 250;
    public static final int TOGGLES = 251;
    public static final int SHADER_HANDLE = 252;
    public static final int SHADER_COMPILE_EXCEPTION = 253;
    /**
     * This is the largest value in the class. Appending a new field after it with a higher number
     * keeps the list in ascending order, so a free number can still be found by scanning for jumps
     * between neighbours.
     */
    public static final int RESOURCE_MANAGER = 254;

    /**
     * Every member is static, so no instance is needed. Throwing here means that even a reflective
     * call that bypasses the private access gets an error instead of an object.
     */
    private RhiConstants() {
        throw new AssertionError();
    }
}
