/*
 * Stand-in for the LocalizationActivity library (com.akexorcist:localization), which no registry here
 * serves. Only what the app calls: the chosen language is kept in SharedPreferences, applied to every
 * such activity's resources when it attaches (and to the application context it hands out), and a
 * change recreates the activity.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {
    private static final String PREFERENCES = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(storedLanguage(newBase));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    /** The application, with this activity's resources in the chosen language. */
    @Override
    public Context getApplicationContext() {
        return new ContextWrapper(super.getApplicationContext()) {
            @Override
            public Resources getResources() {
                return LocalizationActivity.this.getResources();
            }
        };
    }

    /** The language chosen last, else the phone's; never null. */
    public Locale getCurrentLanguage() {
        return storedLanguage(this);
    }

    public void setLanguage(Locale locale) {
        if (locale.equals(getCurrentLanguage()))
            return;
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
        recreate();
    }

    private static Locale storedLanguage(Context context) {
        String tag = context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }
}
