/*
 * Loads the settings screen from R.xml.config and listens for preference changes only while the
 * fragment is resumed. Any change to the "Theme" key makes the host MainActivity restart.
 */
package br.com.torsavel.pHmetro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Tela de configurações, de R.xml.config; trocar o tema reinicia o app para aplicá-lo.
 */
public class ConfigFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.config);
    }

    /**
     * Registering here and unregistering in onPause means only changes made while this screen is
     * in front reach the listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // changeTheme só roda no onCreate do MainActivity
        if ("Theme".equals(key)) {
            ((MainActivity) getActivity()).restart();
        }
    }
}
