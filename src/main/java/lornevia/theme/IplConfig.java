package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

/**
 * Settings passed to IplLib; isValid lists the fields that must be set.
 */
public final class IplConfig {

    public Context context;

    public boolean debug;

    public boolean sandbox;

    public boolean testMode;

    /**
     * app sign, must be set
     */
    public String sign;


    /**
     * env, must be set
     */
    public String env;


    /**
     * lc value, must be set
     */
    public String langCode;
    /**
     * first active time, must be greater than 0
     */
    public long firstActiveTime = -1;

    /**
     * Only the application context is kept, so the config does not hold on to an Activity.
     */
    public IplConfig(Context context) {
        this.context = context.getApplicationContext();
    }


    /**
     * <p>check if the config is valid
     *
     * @return true if valid, otherwise false if exceptions are suppressed, or an error will be thrown
     */
    public boolean isValid() {
        String illegalArguments = "";
        if (this.context == null) {
            illegalArguments = illegalArguments + "Context is null.";
        }

        if (this.firstActiveTime <= 0) {
            illegalArguments = illegalArguments + "First active time <= 0.";
        }

        if (this.sign == null || this.sign.length() <= 0) {
            illegalArguments = illegalArguments + "Illegal sign.";
        }

        if (this.env == null || this.env.length() <= 0) {
            illegalArguments = illegalArguments + "Illegal env.";
        }

        if (this.langCode == null || this.langCode.length() <= 0) {
            illegalArguments = illegalArguments + "Illegal lc.";
        }

        if (!TextUtils.isEmpty(illegalArguments)) {
            if (LibConfig.isNoThrow()) {
                return false;
            } else {
                throw new IllegalArgumentException(illegalArguments);
            }
        } else {
            return true;
        }
    }

    /**
     * Copies every field. The context is shared, not copied.
     */
    public IplConfig copy() {
        IplConfig conf = new IplConfig(this.context);
        conf.testMode = this.testMode;
        conf.debug = this.debug;
        conf.firstActiveTime = this.firstActiveTime;

        conf.sign = this.sign;
        conf.env = this.env;
        conf.langCode = this.langCode;
        conf.sandbox = this.sandbox;
        return conf;
    }
}
