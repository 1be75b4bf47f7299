/*
 * Comparator that orders JSON objects by their "offset" number, smallest first; a missing offset
 * counts as 0 because optLong defaults to 0, so offsets 5, missing, 2 sort as missing, 2, 5.
 */
package com.elderix.sdk.triggerresponse.handlers;

import java.util.Comparator;

import org.json.JSONObject;

class ThirdPartyTrackingHanlder$2
  implements Comparator
{
  final ThirdPartyTrackingHanlder handler;
  
  ThirdPartyTrackingHanlder$2(ThirdPartyTrackingHanlder handler)
  {
    this.handler = handler;
  }
  
  @Override
  public int compare(Object first, Object second)
  {
    return compareOffset((JSONObject)first, (JSONObject)second);
  }
  
  public int compareOffset(JSONObject first, JSONObject second)
  {
    long firstOffset = first.optLong("offset");
    long secondOffset = second.optLong("offset");
    if (firstOffset < secondOffset) {
      return -1;
    }
    if (firstOffset == secondOffset) {
      return 0;
    }
    return 1;
  }
}
