package localization;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

// Gives a context whose resources use the app's chosen language.
public class LocaleWrapper {

    public static Context wrap(Context base, Locale locale) {
        // This also changes the process-wide default locale, so formatting elsewhere follows the
        // chosen language.
        Locale.setDefault(locale);
        // Copied so the base context's own configuration stays unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
