/*
 * Holds the paging query parameters for a theme-list request and writes them into an OkHttp URL
 * builder as type, pn and ps. The type is always the theme value 3. The page number belongs to
 * each instance, but the page size ps is static, so building one with a page size changes it for
 * every later instance and for getPageSize.
 */
package com.cyrilor.funnykeyboard.theme.recomend;

import okhttp3.HttpUrl;

public class RecThemeRequestParam {

    private final static String PARAM_TYPE = "type";
    private final static String PARAM_PN = "pn";
    private static final String PARAM_PS = "ps";

    private static final int TYPE_BANNER = 1;
    private static final int TYPE_IM = 2;
    private static final int TYPE_THEME = 3;

    private String type = String.valueOf(TYPE_THEME);
    private String pn = "1";
    public static String ps = "10";

    public RecThemeRequestParam(int pn) {
        this.pn = String.valueOf(pn);
    }

    public RecThemeRequestParam(int pageNum, int pageSize) {
        this.type = String.valueOf(TYPE_THEME);
        this.pn = String.valueOf(pageNum);
        // This writes the shared static field. For example, new RecThemeRequestParam(2, 20) makes
        // getPageSize return 20 from then on.
        this.ps = String.valueOf(pageSize);
    }

    public void applyParam(HttpUrl.Builder builder) {
        // A null builder adds nothing.
        if (builder != null) {
            builder.addQueryParameter(PARAM_TYPE, this.type);
            builder.addQueryParameter(PARAM_PN, this.pn);
            builder.addQueryParameter(PARAM_PS, this.ps);
        }
    }

    public static int getPageSize() {
        // Parses the stored string on each call. It starts as 10.
        return Integer.parseInt(ps);
    }

}
