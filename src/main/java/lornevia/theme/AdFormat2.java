/*
 * Classifies ad formats: fromName turns a config string into a constant, and the static predicates
 * test a format by its constant name or by fixed case lists. isRenderable combines the format with
 * an AdData2's VIDEO asset to decide whether the ad can be shown.
 */
package lornevia.theme;

public enum AdFormat2 {
   UNKNOWN,
   SPLASH2_VIDEO_GENERAL,
   SPLASH2_VIDEO_VAST,
   SPLASH2_VIDEO_VPAID,
   SPLASH2_WEBVIEW,
   SPLASH2_VIDEO_ENDCARD,
   SPLASH2_VIDEO_VPAID_ENDCARD,
   SPLASH2_IMAGE_GENERAL_L,
   SPLASH2_IMAGE_GENERAL_P,
   SPLASH2_CUSTOM,
   CARD_VIDEO_GENERAL,
   CARD_VIDEO_POSTER,
   CARD_VIDEO_VAST,
   CARD_VIDEO_VPAID,
   CARD_ANIMATION_GENERAL,
   CARD_ANIMATION_POSTER,
   CARD_IMAGE_GENERAL,
   CARD_IMAGE_POSTER,
   CARD_CUSTOM,
   NATIVE_VIDEO,
   NATIVE_VIDEO_VPAID,
   NATIVE_IMAGE,
   NATIVE_ANIMATION,
   NATIVE_CUSTOM;

   /**
    * Matching ignores case, so "card_video_vast" gives CARD_VIDEO_VAST; an unrecognised name logs
    * a warning and yields UNKNOWN instead of throwing.
    */
   public static AdFormat2 fromName(String name) {
      AdFormat2 format;
      try {
         format = valueOf(name.toUpperCase());
      } catch (Exception e) {
         Logger4.warn("Un-support ad format: %s",  name.toUpperCase());
         format = UNKNOWN;
      }

      return format;
   }

   /**
    * Tests the constant's name prefix, so every SPLASH2_ constant matches, including
    * SPLASH2_CUSTOM and SPLASH2_WEBVIEW.
    */
   public static boolean isSplash2(AdFormat2 format) {
      return format.toString().startsWith("SPLASH2");
   }

   // Ads whose video is wider than tall, or landscape splash images, are rejected
   public static boolean isRenderable(AdData2 adData) {
      AdFormat2 format = adData.getFormat();
      boolean renderable;
      // A VIDEO asset takes precedence over the format check: a portrait or square video passes
      // even when the format is SPLASH2_IMAGE_GENERAL_L.
      if(adData.hasField(AdField.VIDEO)) {
         VideoAdItem video = (VideoAdItem)adData.getField(AdField.VIDEO);
         // The comparison is strict, so 1920x1080 is rejected while 1080x1080 and 720x1280 pass.
         if(video.getWidth() > video.getHeight()) {
            renderable = false;
            return renderable;
         }
      } else if(format == SPLASH2_IMAGE_GENERAL_L) {
         renderable = false;
         return renderable;
      }

      renderable = true;
      return renderable;
   }

   public static boolean isSplashImageOrEndCard(AdFormat2 format) {
      boolean result;
      switch (format) {
         case SPLASH2_IMAGE_GENERAL_P:
         case SPLASH2_IMAGE_GENERAL_L:
         case SPLASH2_VIDEO_ENDCARD:
         case SPLASH2_VIDEO_VPAID_ENDCARD:
            result = true;
            break;
         default:
            result = false;
            break;
      }

      return result;
   }

   /**
    * Substring match on the name, so SPLASH2_VIDEO_ENDCARD and CARD_VIDEO_POSTER count as video
    * but NATIVE_ANIMATION does not.
    */
   public static boolean isVideo(AdFormat2 format) {
      return format.toString().contains("VIDEO");
   }

   public static boolean isPanoramic(AdFormat2 format) {
      return format.toString().contains("PANORAMIC");
   }

   public static boolean isVpaidCard(AdFormat2 adFormat) {
      boolean result;
      switch (adFormat) {
         case CARD_VIDEO_VPAID:
         case NATIVE_VIDEO_VPAID:
            result = true;
            break;
         default:
            result = false;
            break;
      }

      return result;
   }

   public static boolean isSplashEndCard(AdFormat2 adFormat) {
      boolean result;
      switch (adFormat) {
         case SPLASH2_VIDEO_ENDCARD:
         case SPLASH2_VIDEO_VPAID_ENDCARD:
            result = true;
            break;
         default:
            result = false;
            break;
      }

      return result;
   }
}
