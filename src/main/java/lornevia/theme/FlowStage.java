/*
 * Stages of a config update, each timed by its own FlowTraceMap entry.
 */
package lornevia.theme;

enum FlowStage {

    NONE,

    GEO_INFO,

    AD_SERVING_CONFIG,

    ASSETS,

    PLACEMENT_HIERARCHY,

    AD_SOURCE_CONFIG,

    HOTPATCH,

    PREPARE,

    TAG_SETTING,

    AUDIENCE_USER_TAG,

    OM_SDK,
}
