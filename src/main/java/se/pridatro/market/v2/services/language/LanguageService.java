package se.pridatro.market.v2.services.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import javax.inject.Inject;

import se.pridatro.market.v2.model.sources.SettingSource;

/**
 * Applies the language the user picked (setting LANGUAGE, e.g. "sv" or "pt-BR") to a Context.
 * With no language stored, the device language stays.
 */
public class LanguageService {

    private final SettingSource settingSource;

    @Inject
    public LanguageService(SettingSource settingSource) {
        this.settingSource = settingSource;
    }

    /**
     * Returns a Context whose resources use the stored language, or the given Context itself when
     * no language is stored.
     */
    public Context updateLanguage(Context context) {
        String language = settingSource.getBlockingValue(SettingSource.Setting.LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            return context;
        }

        Locale locale = toLocale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * "pt-BR" and "pt_BR" give language "pt", country "BR"; "sv" gives language "sv".
     */
    private static Locale toLocale(String language) {
        String[] parts = language.split("[-_]", 2);
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
