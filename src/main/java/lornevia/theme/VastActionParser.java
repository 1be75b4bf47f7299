/*
 * Fetches a VAST document through a RequestSender, pull-parses it into a VastActionAd and reports
 * the outcome to a VastCallback. requestAd sends the request; handleVastResponse reports the raw
 * response to an optional stats endpoint and calls parseVastXml. Its helpers descend through Ad,
 * InLine or Wrapper, Creatives, Linear and their children, each consuming its element up to the
 * closing tag. A Wrapper carrying VASTAdTagURI makes handleVastResponse call requestAd again, so
 * the chain ends only at an InLine ad, an empty or failing response, or a parse error. Extensions
 * and AdVerifications are copied into XmlTag trees and converted to JSON.
 */
package lornevia.theme;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a VAST response into one VastActionAd. Wrapper redirects reuse the same ad object, so tracking
 * events accumulate along the chain. An errorCode of -1 means no error, and most codes are set
 * only while it is still -1, so the earliest code is kept.
 */
public class VastActionParser {
	public VastActionParser() {
	}

	/**
	 * Each call starts a new chain with a fresh ad, so no events or codes carry over between
	 * fetches.
	 */
	public static void fetchAd(RequestSender sender, String tagUri, JSONObject stats, VastCallback callback) {
		VastActionAd ad = new VastActionAd();
		requestAd(ad, sender, tagUri, stats, callback, null);
	}

	/**
	 * Only the first request carries xml; redirects from handleVastResponse pass null and use a
	 * plain fetch.
	 */
	public static void fetchAdXml(RequestSender sender, String tagUri, JSONObject stats, VastCallback callback, String xml) {
		VastActionAd ad = new VastActionAd();
		requestAd(ad, sender, tagUri, stats, callback,  xml);
	}

	/**
	 * followRedirect is cleared before every hop so only a Wrapper in the response now being
	 * parsed can trigger the next one. If it stayed set, an InLine response after a wrapper would
	 * send the previous request again.
	 */
	private static void requestAd(VastActionAd ad, RequestSender sender, String tagUri, JSONObject stats, VastCallback callback, String xml) {
		ad.followRedirect = false;
		if (xml == null) {
			sender.fetchString(
				tagUri,
				new StringCallback() {
					@Override
					public void onSuccess(String payload) {
						handleVastResponse(ad, sender, tagUri, stats, payload, callback);
					}					

					@Override
					public void onFailure(int statusCode) {
						reportError(sender, tagUri, stats, statusCode, callback);
					}

				}
			);
		} else {
			// The xml branch passes the given XML and an application/xml Content-Type header to
			// getStringWithHeaders; both branches route success and failure the same way.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/xml");
			sender.getStringWithHeaders(
				tagUri,
				xml,
				new StringCallback() {
					@Override
					public void onSuccess(String payload) {
						handleVastResponse(ad, sender, tagUri, stats, payload, callback);
					}

					@Override
					public void onFailure(int statusCode) {
						reportError(sender, tagUri, stats, statusCode, callback);
					}
				},
				headers
			);
		}
	}

	/**
	 * Runs once per hop, so the stats endpoint gets one report per response in a wrapper chain.
	 * The stats post has empty callbacks, and any exception while building or sending it is
	 * swallowed, so it cannot change what the callback receives.
	 */
	static void handleVastResponse(final VastActionAd ad, final RequestSender sender, String tagUri, JSONObject stats, String payload, VastCallback callback) {
		// The report holds the requested tagUri, the raw payload and, when present, stats' "data"
		// object under "extra". It is skipped when stats is null or its "url" is empty.
		if (stats != null && stats.optString("url").length() > 0) {
			try {
				JSONObject deltaData = new JSONObject();
				deltaData.put("url", tagUri);
				deltaData.put("payload", payload);
				if (stats.optJSONObject("data") != null) {
					deltaData.put(  "extra", stats.optJSONObject("data"));
				}

				sender.postJson(
					stats.optString("url"),
					deltaData,
					new JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) { }

						@Override
						public void onFailure(int statusCode) { }
					}
				);
			} catch (Exception e) { }
		}

		// An empty body sets 101 unconditionally and reports failure with status -1 and the ad
		// JSON gathered so far.
		if (payload.equals("")) {
			ad.errorCode = 101;
			callback.onFailure(-1, ad.toJson());
		} else {
			try {
				parseVastXml(ad, payload);
				// After a Wrapper with VASTAdTagURI, ad.tagUri holds the next URI and the same
				// stats and callback are reused. Otherwise onSuccess gets the accumulated ad and
				// only the last raw payload.
				if (ad.followRedirect) {
					requestAd(ad, sender, ad.tagUri, stats, callback, null);
				} else {
					callback.onSuccess(ad.toJson(), payload);
				}
			} catch (Exception e) {
				// An error code set earlier in this parse or an earlier hop is kept; 101 is used
				// only if none was set. The payload is logged after the exception.
				if (ad != null && ad.errorCode == -1) {
					ad.errorCode = 101;
				}
				callback.onFailure(-1, (ad != null)?ad.toJson():null);
				Logger4.error(e);
				Logger4.warn(payload);
			}
		}
	}


	/**
	 * Failure path for transport errors: the status code is posted to stats as the payload and
	 * passed to the callback with null JSON, so events gathered on earlier hops are not delivered.
	 */
	static void reportError(RequestSender sender, String tagUri, JSONObject stats, int statusCode, VastCallback callback) {
		if (stats != null && stats.optString("url").length() > 0) {
			try {
				JSONObject deltaData = new JSONObject();
				deltaData.put("url", tagUri);
				deltaData.put("payload", String.valueOf(statusCode));
				if (stats.optJSONObject("data") != null) {
					deltaData.put(  "extra", stats.optJSONObject("data"));
				}

				sender.postJson(
					stats.optString("url"),
					deltaData,
					new JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) { }

						@Override
						public void onFailure(int statusCode) { }
					}
				);
			} catch (Exception e) { }
		}

		callback.onFailure(statusCode, null);
	}

	/**
	 * Walks the children of the root VAST element; require throws unless the first tag is VAST,
	 * and handleVastResponse turns that into a failure. The first Ad is parsed with its id
	 * attribute. A second Ad, or an Ad with a sequence attribute, sets multipleAds and code 900
	 * and stops the walk, leaving the sequenced Ad unparsed. Top-level Error URIs become "error"
	 * events.
	 */
	private static void parseVastXml(VastActionAd ad, String xml) throws IOException, XmlPullParserException {

		boolean hasAd = false;

		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "VAST");
		// The loop ends on </VAST> because each child START_TAG is consumed through its own
		// END_TAG by the helper it is sent to. Every parse loop below relies on the same rule.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Ad")) {
				if (hasAd) {
					ad.multipleAds = true;
					ad.errorCode = 900;
					break;
				}

				String sequence = parser.getAttributeValue(null, "sequence");

				if (sequence != null) {
					ad.multipleAds = true;
					ad.errorCode = 900;
					hasAd = true;
					break;
				}

				ad.adId = parser.getAttributeValue(null, "id");
				parseAd(ad, parser);

				hasAd = true;
			} else if (name != null && name.equals("Error")) {
				ad.addEvent(new VastTrackingEvent("error", readElementText(parser, "Error")));
			} else {
				skipTag(parser);
			}
		}

		// ad.wrapper survives from earlier hops because the ad is reused, so a missing Ad yields
		// 303 after a wrapper and 101 on a first response.
		if (!hasAd && ad != null && ad.errorCode == -1) {
			if (ad.wrapper) {
				ad.errorCode = 303;
			} else {
				ad.errorCode = 101;
			}
		}

	}

	/**
	 * A Wrapper sets followRedirect before parseWrapper, which clears it again if no VASTAdTagURI
	 * follows. An Ad holding neither InLine nor Wrapper sets 101 when no code exists yet.
	 */
	private static void parseAd(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean hasAssets = false;
		parser.require(XmlPullParser.START_TAG, null, "Ad");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("InLine")) {
				parseInLine(ad, parser);
				hasAssets = true;
			} else if (name != null && name.equals("Wrapper")) {
				ad.followRedirect = true;
				ad.wrapper = true;
				parseWrapper(ad, parser);
				hasAssets = true;
			} else {
				skipTag(parser);
			}
		}

		if (!hasAssets && ad != null && ad.errorCode == -1) {
			ad.errorCode = 101;
		}

	}

	/**
	 * Copies AdSystem and AdTitle text and turns Impression and Error URIs into events.
	 * AdVerifications is wrapped in a synthetic Extension tag so it joins the extensions list in
	 * the same JSON shape as an Extensions entry; attributes on AdVerifications itself are not
	 * copied.
	 */
	private static void parseInLine(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "InLine");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("AdSystem")) {
				ad.adSystem = readElementText(parser, "AdSystem");
			} else if (name != null && name.equals("AdTitle")) {
				ad.adTitle = readElementText(parser, "AdTitle");
			} else if (name != null && name.equals("Impression")) {
				VastTrackingEvent event = new VastTrackingEvent("impression", readElementText(parser, "Impression"));
				ad.addEvent(event);
			} else if (name != null && name.equals("Creatives")) {
				parseCreatives(ad, parser);
			} else if (name != null && name.equals("Extensions")) {
				parseExtensions(ad, parser);
			} else if (name != null && name.equals("AdVerifications")) {
				XmlTag child = new XmlTag("", "AdVerifications");
				parseXmlTree(child, parser);
				XmlTag extElement = new XmlTag("", "Extension");
				extElement.addChild(child);
				ad.addExtension(toJson(extElement));
			} else if (name != null && name.equals("Error")) {
				VastTrackingEvent event = new VastTrackingEvent("error", readElementText(parser, "Error"));
				ad.addEvent(event);
			} else {
				skipTag(parser);
			}
		}
	}

	/**
	 * Collects the same events as InLine plus the next tag URI. Creatives here add tracking events
	 * and media files to the shared ad, and later hops add theirs to the same lists.
	 */
	private static void parseWrapper(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean hasValidWrapper = false;
		parser.require(XmlPullParser.START_TAG, null, "Wrapper");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Impression")) {
				VastTrackingEvent event = new VastTrackingEvent("impression", readElementText(parser, "Impression"));
				ad.addEvent(event);
			} else if (name != null && name.equals("Creatives")) {
				parseCreatives(ad, parser);
			} else if (name != null && name.equals("VASTAdTagURI")) {
				hasValidWrapper = true;
				parseVastAdTagUri(ad, parser);
			} else if (name != null && name.equals("Extensions")) {
				parseExtensions(ad, parser);
			} else if (name != null && name.equals("Error")) {
				VastTrackingEvent event = new VastTrackingEvent("error", readElementText(parser, "Error"));
				ad.addEvent(event);
			} else {
				skipTag(parser);
			}
		}
		// Without VASTAdTagURI the chain stops here, and 101 is set if no code exists yet.
		if (!hasValidWrapper) {
			ad.followRedirect = false;
		}
		if (!hasValidWrapper && ad != null && ad.errorCode == -1) {
			ad.errorCode = 101;
		}
	}

	private static void parseVastAdTagUri(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		ad.tagUri = readElementText(parser, "VASTAdTagURI");
	}


	/**
	 * Each Creative overwrites creativeId, with null when it has no id attribute, so the last
	 * Creative parsed wins.
	 */
	private static void parseCreatives(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Creatives");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Creative")) {
				ad.creativeId = parser.getAttributeValue(null, "id");
				parseCreative(ad, parser);
			} else {
				skipTag(parser);
			}
		}
	}

	private static void parseCreative(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Creative");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Linear")) {
				// check skipoffset assigned
				String skipOffsetAttr = parser.getAttributeValue(null, "skipoffset");
				// hasSkipOffset is reset for each Linear, so the last Linear parsed decides. A
				// value without ':' is read as a percent by dropping its last character, e.g.
				// "25%" gives 25; otherwise parseDuration gives milliseconds, e.g. "00:00:05"
				// gives 5000. A malformed percent throws NumberFormatException, which ends the
				// whole parse as a failure.
				ad.hasSkipOffset = false;
				if (skipOffsetAttr != null) {
					ad.hasSkipOffset = true;
					if (!skipOffsetAttr.contains(":")) {
						ad.skipOffsetIsPercent = true;
						ad.skipOffset = Long.parseLong(skipOffsetAttr.substring(0, skipOffsetAttr.length() -1));
					} else {
						ad.skipOffsetIsPercent = false;
						ad.skipOffset = parseDuration(skipOffsetAttr);
					}
				}
				parseLinear(ad, parser);
			} else {
				skipTag(parser);
			}
		}
	}

	/**
	 * Duration is stored in milliseconds. Tracking events, media files and clicks go into the
	 * shared ad, and AdParameters keeps its trimmed text.
	 */
	private static void parseLinear(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Linear");
		while (parser.next() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (name != null && name.equals("Duration")) {
				ad.duration = parseDuration(readElementText(parser, "Duration"));
			} else if (name != null && name.equals("TrackingEvents")) {
				parseTrackingEvents(ad, parser);
			} else if (name != null && name.equals("MediaFiles")) {
				parseMediaFiles(ad, parser);
			} else if (name != null && name.equals("AdParameters")) {
				ad.adParameters = readElementText(parser, "AdParameters");
			} else if (name != null && name.equals("VideoClicks")) {
				parseVideoClicks(ad, parser);
			} else {
				skipTag(parser);
			}
		}
	}

	/**
	 * Reads up to three ':'-separated fields as hours, minutes and seconds, with optional
	 * milliseconds after a '.', and returns milliseconds. E.g. "01:02:03.500" gives 3600000 +
	 * 120000 + 3000 + 500 = 3723500. Fields past the third are ignored, and fewer fields are read
	 * from hours, so "05" means 5 hours. Any number error is logged and yields 0.
	 */
	private static long parseDuration(String duration) {
		String[] splitStr = duration.split(":");
		long seconds = 0;
		try {
			for (int i = 0; i < Math.min(splitStr.length, 3); i++) {
				switch (i) {
					case 0:
						seconds += 60l * 60l * 1000l * Long.parseLong(splitStr[i]);
						break;
					case 1:
						seconds += 60l * 1000l * Long.parseLong(splitStr[i]);
						break;
					case 2:
						if (splitStr[i].indexOf(".") >= 0) {
							String[] s = splitStr[i].split("\\.");
							seconds += Long.parseLong(s[0]) * 1000l;
							seconds += Long.parseLong(s[1]);
						} else {
							seconds += Long.parseLong(splitStr[i]) * 1000l;
						}
						break;
				}
			}
		} catch (Exception e) {
			Logger4.error(e);
			seconds = 0;
		}
		return seconds;
	}

	/**
	 * Only MediaFile elements with a playable type are kept, but every MediaFile element counts
	 * toward hasAd, so 101 is set only when MediaFiles has no MediaFile child at all.
	 */
	private static void parseMediaFiles(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean hasAd = false;

		parser.require(XmlPullParser.START_TAG, null, "MediaFiles");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("MediaFile")) {
				parser.require(XmlPullParser.START_TAG, null, "MediaFile");
				String type = parser.getAttributeValue(null, "type");
				String bitrate = parser.getAttributeValue(null, "bitrate");
				String width = parser.getAttributeValue(null, "width");
				String height = parser.getAttributeValue(null, "height");
				String apiFramework = parser.getAttributeValue(null, "apiFramework");

				// Decodes entity sequences still left after the parser's own decoding, so
				// "&amp;amp;" in the document ends as "&".
				String uri = readText(parser).replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");

				// A MediaFile without a type attribute is dropped; the type is lowercased before
				// matching.
				if (type != null) {
					type = type.toLowerCase();
					if (isPlayableMedia(type, apiFramework)) {
						ad.mediaFiles.add(new MediaFile(uri, type, bitrate, width, height, apiFramework));
					}
				}

				// readText must leave the parser on </MediaFile>; a MediaFile holding child
				// elements makes this require throw and fails the parse.
				parser.require(XmlPullParser.END_TAG, null, "MediaFile");

				hasAd = true;
			} else {
				skipTag(parser);
			}
		}

		if (!hasAd && ad != null && ad.errorCode == -1) {
			ad.errorCode = 101;
		}
	}

	/**
	 * Accepts MP4 video, or JavaScript only when apiFramework equals VPAID ignoring case; type
	 * comes in already lowercased.
	 */
	private static boolean isPlayableMedia(String type, String apiFramework) {
		return ("video/mp4".equals(type)) ||
			("application/javascript".equals(type) && apiFramework != null && apiFramework.equalsIgnoreCase("VPAID"));
	}

	/**
	 * A later ClickThrough replaces an earlier one, while every ClickTracking URL becomes its own
	 * "click" event.
	 */
	private static void parseVideoClicks(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("ClickThrough")) {
				ad.clickThrough = readElementText(parser, "ClickThrough");
			} else if (name != null && name.equals("ClickTracking")) {
				VastTrackingEvent event = new VastTrackingEvent("click",  readElementText(parser, "ClickTracking"));
				ad.addEvent(event);
			} else {
				skipTag(parser);
			}
		}
	}

	/**
	 * Progress offsets follow the skipoffset rules: without ':' they are a percent, read by
	 * dropping the last character ("50%" gives 50); otherwise they are milliseconds via
	 * parseDuration ("00:00:10" gives 10000). A progress event without an offset is logged and
	 * dropped. Other events are added with just name and URI, the name being null when the event
	 * attribute is missing.
	 */
	private static void parseTrackingEvents(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name != null && name.equals("Tracking")) {
				String eventName = null;
				boolean percent = false, isProgress = false, hasOffset = false;
				long offset = 0;
				eventName = parser.getAttributeValue(null, "event");
				if (eventName != null && eventName.equals("progress")) {
					isProgress = true;
					String offsetVal = parser.getAttributeValue(null, "offset");
					if (offsetVal != null && !offsetVal.equals("")) {
						hasOffset = true;
						if (offsetVal.indexOf(":") < 0) {
							percent = true;
							offset = Long.parseLong(offsetVal.substring(0, offsetVal.length() - 1));
						} else {
							percent = false;
							offset = parseDuration(offsetVal);
						}
					}
				}
				// Attributes are read first because readElementText moves the parser off the start
				// tag, where they are no longer available.
				String trackingUri = readElementText(parser, "Tracking");
				VastTrackingEvent event = new VastTrackingEvent(eventName, trackingUri);
				if (isProgress) {
					if (hasOffset) {
						event.percent = percent;
						event.offset = offset;
						ad.addEvent(event);
					} else {
						Logger4.warn("Wrong progress no offset tracking url %s", trackingUri);
					}					
				} else {
					ad.addEvent(event);
				}
			} else {
				skipTag(parser);
			}
		}
	}

	/**
	 * Requires the parser on <tagName> and leaves it on </tagName>, so the caller's loop resumes
	 * correctly; child elements inside make the second require throw.
	 */
	private static String readElementText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		String text;
		parser.require(XmlPullParser.START_TAG, null, tagName);
		text = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, tagName);
		return text;
	}

	/**
	 * Returns the trimmed text, or "" when the element has no text. After a text event, nextTag
	 * moves on to the following tag, usually the element's end tag.
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result.trim();
	}

	/**
	 * Consumes the current element and all its descendants by counting depth, e.g. <a><b/></a>
	 * goes 1, 2, 1, 0 and stops on </a>. That is where the parse loops expect a handled child to
	 * end. It throws if not called on a start tag.
	 */
	private static void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Each Extension, with its attributes as text-only child tags followed by its parsed subtree,
	 * becomes one JSON object appended to the ad's extensions; other children are skipped.
	 */
	private static void parseExtensions(VastActionAd ad, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Extensions");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();			
			if (name != null && name.equals("Extension")) {
				// handle extension
				XmlTag element = new XmlTag("", "Extension");
				for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
					String attrName = parser.getAttributeName(i);
					String attrVal = parser.getAttributeValue(i);

					String path = element.getPath() + "/" + attrName;
					XmlTag childElement = new XmlTag(path, attrName);
					childElement.setText(attrVal);
					element.addChild(childElement);
				}
				parseXmlTree(element, parser);
				ad.addExtension(toJson(element));
			} else {
				skipTag(parser);
			}
		}
	}

	// Reads the subtree below the current element, attributes become child tags
	private static void parseXmlTree(XmlTag currentElement, XmlPullParser parser) {
		// Recursion stops at the END_TAG closing currentElement, since each nested call consumes
		// its own element's end tag. On return the parser therefore sits on the closing tag the
		// caller's loop expects. Text events go through setText, which ignores blank text.
		// Exceptions are logged and the partial tree is kept.
		try {
			int evtType;
			do {
				evtType = parser.next();
				String path;
				XmlTag childElement;
				if (evtType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					path = currentElement.getPath() + "/" + tag;
					childElement = new XmlTag(path, tag);
					currentElement.addChild(childElement);
					for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
						String attrName = parser.getAttributeName(i);
						String attrVal = parser.getAttributeValue(i);
						// path
						path = childElement.getPath() + "/" + attrName;
						XmlTag attrChildElement = new XmlTag(path, attrName);
						attrChildElement.setText(attrVal);
						childElement.addChild(attrChildElement);
					}
					parseXmlTree(childElement, parser);
				} else if (evtType == XmlPullParser.TEXT) {
					currentElement.setText(parser.getText());
				} else if (evtType == XmlPullParser.END_TAG) {
					break;
				} else {
					Logger4.error("unknown xml eventType " + evtType);
				}
			} while (evtType != XmlPullParser.END_DOCUMENT);

		} catch (Exception e) {
			Logger4.error(e);
		}
	}

	/**
	 * Text goes under "text". A child name seen once becomes a nested object when the child has
	 * children, else a typed scalar via putValue; a repeated name becomes an array of full
	 * objects. E.g. <Extension type="x"><Id>7</Id></Extension> gives {"type":"x","Id":7}, while
	 * <Url>a</Url><Url>b</Url> gives {"Url":[{"text":"a"},{"text":"b"}]}.
	 */
	private static JSONObject toJson(XmlTag element) {
		JSONObject jsonObject = new JSONObject();
		if (element.getText() != null) {
			putValue(jsonObject, "text", element.getText());
		}
		try {
			for (ArrayList<XmlTag> hm_children : element.getChildrenByName().values()) {
				if (hm_children.size() == 1) {
					XmlTag child = hm_children.get(0);
					if (child.hasChildren()) {
						JSONObject hm_obj = toJson(child);
						jsonObject.put(child.getName(), hm_obj);
					} else {
						putValue(jsonObject, child.getName(), child.getText());
					}
				} else {
					JSONArray jsonArray = new JSONArray();
					for (XmlTag hm_obj : hm_children) {
						jsonArray.put(toJson(hm_obj));
					}
					jsonObject.put(hm_children.get(0).getName(), jsonArray);
				}
			}
		} catch (Exception e) {
			Logger4.error(e);
		}
		return jsonObject;
	}

	/**
	 * Case-insensitive true and false become booleans; otherwise int is tried, then double, else
	 * the string stays. E.g. "42" gives 42, "007" gives 7, "1.5" gives 1.5, "3000000000" overflows
	 * int and gives the double 3.0E9, and null gives "".
	 */
	private static void putValue (JSONObject json, final String name, String val) {
		try {
			if (val != null) {
				if (val.equalsIgnoreCase("true")){
					json.put(name, (boolean)true);
				} else if (val.equalsIgnoreCase("false")){
					json.put(name, (boolean)false);
				} else {
					// try integer, then double, else keep the plain string
					try {
						json.put(name, Integer.parseInt(val));
					} catch (NumberFormatException e) {
						try {
							json.put(name, Double.parseDouble(val));
						} catch (NumberFormatException e2) {
							json.put(name, val);						
						}	
					} 
				}
			} else {
				json.put(name, "");
			}
		} catch (Exception e) {
			Logger4.error(e);
		}
	}
}
