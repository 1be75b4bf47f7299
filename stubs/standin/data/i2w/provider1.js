// Script of the stand-in's house ad network (an ADLIST provider of the video-ad SDK): it fetches
// the ad list from the url in its props and hands it to the SDK, then reports ready.
function call(name, arg) {
    return JSON.parse(String(sdk.call(name, JSON.stringify(arg || {}))));
}

function getAdListTag(a) {
    var url = call("getProviderProperty", {key: "adlist_url"}).value;
    return {retValue: {action: "HTTP", method: "GET", type: "JSON", url: url, callback: "onAdList"}};
}

function onAdList(r) {
    if (r.result && r.result.value == "OK") {
        call("emit", {type: "UPDATE_AD_LIST", adlist: r.data});
    } else {
        call("log", {key: "ad list not fetched: " + JSON.stringify(r.error)});
    }
    call("emit", {type: "READY"});
    return {retValue: {action: "NOP"}};
}

function onRefresh() {
}
