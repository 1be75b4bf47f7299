/*
 * One recommended theme, holding a package name, a small image URL and a share link, plus the
 * parser that builds a list of them from a server JSON response. parse walks data.themes and
 * copies img_s, pkg and share_url from each entry. It never returns null: when data is missing the
 * list is empty.
 */
package com.cyrilor.funnykeyboard.theme.recomend;

import lornevia.theme.AppJsonArray;
import lornevia.theme.AppJsonObject;
import lornevia.theme.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecomendTheme implements ThemeListAdapter.IBaseItem {
    private String pkgName;
    private String imgUrl;
    private String shareLink;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * Parsing and reading happen inside one try, so any exception stops at the entry being read.
     * Entries added before it stay in the returned list, and the whole input is logged.
     */
    public static List<RecomendTheme> parse(String json) {
        final List<RecomendTheme> lst = new ArrayList<RecomendTheme>();
        try {
            final AppJsonObject jobj = AppJsonObject.parse(json);
            final AppJsonObject data = jobj.getJsonObject("data");

            if (data != null) {
                data.optValue("pn");
                data.optValue("ps");
                final AppJsonArray themes = data.getJsonArray("themes");

                for (int i = 0; i < themes.size(); i++) {
                    final AppJsonObject themeObj = themes.getJsonObject(i);
                    // img_s becomes imgUrl, the image each list cell loads.
                    final String imgUrl = themeObj.getString("img_s");
                    themeObj.getString("img_l");
                    final String pkg = themeObj.getString("pkg");

                    final String shareUrl = themeObj.getString("share_url");
                    // Each entry gets its own object, so duplicate entries in the response give
                    // duplicate rows.
                    final RecomendTheme theme = new RecomendTheme();

                    theme.setPkgName(pkg);
                    theme.setImgUrl(imgUrl);
                    theme.setShareLink(shareUrl);

                    lst.add(theme);
                }
            }
        } catch (Exception e) {
            Logger.error("parse JSON failed: " + json);
        }
        return lst;
    }

}
