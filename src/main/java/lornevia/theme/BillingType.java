/*
 * Billing models parsed from text; parse logs any failure through Logger4 and then falls back to
 * UNKNOWN.
 */
package lornevia.theme;

public enum BillingType {
    UNKNOWN,
    CPD,
    CPH,
    SPONSOR,
    CLASS1_CPM,
    CPC,
    CUSTOM,
    CLASS2_CPM,
    HOUSE_AD;

    public static BillingType parse(String str) {
        BillingType ret;
        try {
            ret = valueOf(str.toUpperCase());
        } catch (Exception e) {
            Logger4.logException(e);
            ret = UNKNOWN;
        }
        return ret;
    }
}
