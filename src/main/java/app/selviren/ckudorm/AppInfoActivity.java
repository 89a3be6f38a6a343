/*
 * Shows app information as a preference screen: a PreferenceFragment replaces the whole content
 * view, and the up arrow is enabled only when an action bar exists.
 */
package app.selviren.ckudorm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AppInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferenceFragment())
                .commit();
    }
}
