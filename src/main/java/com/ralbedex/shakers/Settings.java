/*
 * Shows the preference screen loaded from R.xml.settings and wires its "set_reset" entry. Tapping
 * that entry wipes every stored preference, puts the static values held in shakers back to
 * instrument 1, effect 1 and Sensitivity 3, and closes the screen.
 */
package com.ralbedex.shakers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

//--------------------------------------------------------------------------------------------------
@SuppressWarnings({"deprecation", "RedundantSuppression"})
public class Settings extends PreferenceActivity
{
    //------------------------------------------------------------------------------------------------------------------
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The XML has to be added before the lookup below, or findPreference finds no "set_reset"
        // entry and the listener call fails.
        addPreferencesFromResource(R.xml.settings);


        Preference set_reset = findPreference("set_reset");

        set_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                prefs.edit().clear().commit();
                // Clearing the stored file does not change the values already in memory, so the
                // static fields are reset here by hand.
                shakers.Show_Toast(getApplicationContext(), "Default settings loaded", Toast.LENGTH_SHORT);

                // RELOAD
                shakers.instrument = 1;
                shakers.effect = 1;
                shakers.Sensitivity = 3;

                Settings.this.finish();

                return true;
            }
        });

    }

}
