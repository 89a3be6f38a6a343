package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Site {

    @Test
    public void startsFromTheLauncherLoggedOut() {
        MainActivity main = start(MainActivity.class, launcher());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.infoLayout).getVisibility());
    }
}
