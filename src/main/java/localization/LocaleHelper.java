/*
 * Builds contexts whose resources use a chosen locale, without changing the base context.
 */
package localization;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * Returns a context whose resources resolve in the given locale (used as an activity's base
     * context, so its layouts and strings follow the chosen app language).
     */
    public static Context wrap(Context base, Locale locale) {
        // Copies the base configuration so that only the locale differs and the base context's own
        // resources keep their current language.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
