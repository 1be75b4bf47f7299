/*
 * Derives a short channel label from the app's own signing certificate and keeps it in a static
 * cache for the process. The first certificate is hashed with Md5Util into a base-36 string. Two
 * known digests map to fixed labels, and any other digest is cut to its first five characters.
 */
package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class ChannelUtil {

        /**
         * Stays null until a label is found. A failed lookup leaves it null, so the next call
         * tries again.
         */
        private static String channelCache = null;

        public static String getChannel(Context mContext) {

            if (null != channelCache) {
                return channelCache;
            }

            PackageManager pm = mContext.getPackageManager();
            try {
                PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
                if (pinfo != null && null != pinfo.signatures) {
                    Signature[] signs = pinfo.signatures;
                    if (signs != null && signs.length > 0) {
                        String sign = Md5Util.md5(signs[0].toByteArray());
                        if (sign != null) {
                            if ("3ya3kmvchr0sy572vwothpb3c".equals(sign)) {
                                channelCache = "r1";
                            } else if ("6q2f72pbvsundumlbh8qo54ta".equals(sign)){
                                channelCache = "d1";
                            } else {
                                channelCache = sign.substring(0, 5);
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
            return channelCache;
        }

}
