// Script of the stand-in's mediation network (an ADSDK provider of the video-ad SDK): it hands the
// SDK the units of the ad config; for a request of a unit it asks the SDK to run the custom event
// that the unit's props name, then gives the SDK what it loaded as an ad profile.
function call(name, arg) {
    return JSON.parse(String(sdk.call(name, JSON.stringify(arg || {}))));
}

var request = null;

function getAdUnits(p) {
    call("emit", {type: "UPDATE_AD_UNIT", units: p.units.items});
    call("emit", {type: "READY"});
    return {retValue: {action: "NOP"}};
}

function resolveUnit(p) {
    request = p;
    var props = p.unit.props;
    return {retValue: {action: "CUSTOM_EVENT", type: props.type, class_name: props.class_name,
        server_extra: props, timeout: 10000, callback: "onCustomEvent"}};
}

function onCustomEvent(r) {
    var p = request;
    if (r.result && r.result.value == "OK") {
        var id = 3000 + p.unit.unit_id;
        call("emit", {type: "NEW_AD_PROFILE", unit_id: p.unit.unit_id, placement_group: p.placement_group,
            placement: p.placement, ext: p.ext, profile: {ad_id: id, campaign_id: "c" + id, creative_id: id,
            unit_id: p.unit.unit_id, provider_id: p.unit.provider_id, name: p.unit.pkey, format: "CARD_CUSTOM",
            billing_type: "CPD", placements: [p.placement_group], impression_limit: -1, assets: {},
            creative_key: r.cache_key}});
    } else {
        call("emit", {type: "NO_AD_PROFILE", unit_id: p.unit.unit_id, placement_group: p.placement_group, ext: p.ext});
    }
    return {retValue: {action: "NOP"}};
}
