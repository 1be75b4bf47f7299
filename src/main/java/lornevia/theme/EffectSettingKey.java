/*
 * Names the effect settings that EffectSettings stores by ordinal; fromName maps a JSON key
 * case-insensitively and returns INVALID, after logging, for anything unrecognised.
 */
package lornevia.theme;

public enum EffectSettingKey {
   INVALID,
   DISPLAY_TIME,
   TRANSITION_TIME,
   SPEED,
   SHUFFLE,
   PRESENTATION_TIME1,
   PRESENTATION_TIME2,
   PRESENTATION_TIME3,
   ENGAGE_AREA,
   DISMISS_TIME,
   NON_SKIPPABLE_TIME;

   public static EffectSettingKey fromName(String name) {
      try {
         EffectSettingKey key = valueOf(name.toUpperCase());
         return key;
      } catch (Exception e) {
         Logger4.logError(e);
         return INVALID;
      }
   }
}
