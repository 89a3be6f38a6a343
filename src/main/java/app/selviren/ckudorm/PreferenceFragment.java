/*
 * Builds a settings screen from the app_info XML preference resource, honoring the given rootKey.
 */
package app.selviren.ckudorm;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class PreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_info, rootKey);
    }
}
