/*
 * One shared locale config; its locale is whatever a caller last put in the public field, null
 * until then, and its default is English.
 */
package uc.unicredit.plugin;

import com.torroren.android.sdk.integration.configs.AvLocaleConfig;

import java.util.Locale;

public class UCAvLocaleConfig extends AvLocaleConfig {

    private static AvLocaleConfig instance;
    public Locale locale = null;

    public static AvLocaleConfig getInstance(){
        if (instance == null)
            instance = new UCAvLocaleConfig();
        return instance;
    }

    @Override
    public Locale locale()
    {
        return locale;
    }
    @Override
    public Locale defaultLocale(){return Locale.ENGLISH; }
}
