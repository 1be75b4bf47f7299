// Script of the stand-in's mediation network (an ADSDK provider of the video-ad SDK): it hands the
// SDK the units of its ad config (with their guard time, within which the SDK resolves a unit that
// came back without an ad no more), answers a unit's resolve with a CUSTOM_EVENT action naming the
// unit's adapter class, and gives back the loaded adapter as the unit's ad profile.
function call(name, arg) {
    return JSON.parse(String(sdk.call(name, JSON.stringify(arg || {}))));
}

var pending = {};

function getAdUnits(p) {
    var units = [];
    var items = p.units.items;
    for (var i = 0; i < items.length; i++) {
        var u = items[i];
        units.push({unit_id: u.unit_id, provider_id: u.provider_id, weight: u.weights[0],
            type: u.props.type, pkey: u.props.class_name, props: u.props,
            placement_groups: u.props.placement_groups, has_video: false, guard_time: u.guard_time});
    }
    call("emit", {type: "UPDATE_AD_UNIT", units: units});
    call("emit", {type: "READY"});
    return {retValue: {action: "NOP"}};
}

function resolveUnit(p) {
    var id = p.unit.unit_id;
    pending[id] = p;
    // one callback a unit, so that units resolving at the same time keep their requests apart
    this["onCustomEvent" + id] = function (r) {
        return onCustomEvent(pending[id], r);
    };
    var props = p.unit.props;
    return {retValue: {action: "CUSTOM_EVENT", type: props.type, class_name: props.class_name,
        server_extra: props.server_extra, callback: "onCustomEvent" + id}};
}

function onCustomEvent(p, r) {
    var props = p.unit.props;
    if (r.result && r.result.value == "OK") {
        var profile = props.profile;
        profile.creative_key = r.cache_key;
        call("emit", {type: "NEW_AD_PROFILE", unit_id: p.unit.unit_id, placement_group: p.placement_group,
            placement: p.placement, profile: profile, ext: p.ext});
    } else {
        call("emit", {type: "NO_AD_PROFILE", unit_id: p.unit.unit_id, placement_group: p.placement_group, ext: p.ext});
    }
    return {retValue: {action: "NOP"}};
}
