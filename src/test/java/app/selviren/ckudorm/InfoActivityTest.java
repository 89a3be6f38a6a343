/*
 * Robolectric tests of InfoActivity and the map it opens. Site.clockAt moves the clock first, so
 * each started screen decides which serving time to show in bold. The map test drives onMapReady
 * with a mocked GoogleMap and checks the marker, camera and map type it is given.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest extends Site {

    /**
     * Appends the entry name of each of the four serving-time views whose typeface is bold, so the
     * result names the highlighted slot or is "" when none is.
     */
    static String bold(InfoActivity info) {
        StringBuilder bold = new StringBuilder();
        for (int id : new int[]{R.id.wd_lunch, R.id.wd_dinner, R.id.wk_lunch, R.id.wk_dinner}) {
            Typeface face = ((TextView) info.findViewById(id)).getTypeface();
            if (face != null && face.getStyle() == Typeface.BOLD) bold.append(info.getResources().getResourceEntryName(id));
        }
        return bold.toString();
    }

    @Test
    public void showsTheServingTimesWithTheCurrentOneInBold() {
        // 13:00 on a Wednesday falls inside the weekday lunch window, 11:40 to 14:00, so wd_lunch
        // is the only bold entry.
        clockAt(DayOfWeek.WEDNESDAY, 13, 0);
        InfoActivity info = start(InfoActivity.class, drawer(start(MainActivity.class, launcher()), R.id.nav_more));
        View screen = info.findViewById(android.R.id.content);
        assertEquals("평일 중식 11:40 ~ 14:00 평일 석식 17:30 ~ 19:00 주말 중식 11:40 ~ 13:00 주말 석식 17:30 ~ 19:00",
                text(screen, R.id.wd_lunch) + " " + text(screen, R.id.wd_dinner) + " " + text(screen, R.id.wk_lunch) + " " + text(screen, R.id.wk_dinner));
        assertEquals("wd_lunch", bold(info));

        // The menu item opens the dormitory's page as an ACTION_VIEW intent for a browser, not
        // inside the app.
        shadowOf(info).clickMenuItem(R.id.mores);
        Intent site = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://dorm.cku.ac.kr/cont/?code=020100", site.getDataString());
    }

    @Test
    public void boldFollowsTheWeekendAndWeekdayRules() {
        // Saturday 13:30 is after weekend lunch ends at 13:00 and before dinner, so nothing is
        // bold. Sunday 18:00 is inside weekend dinner. Friday 19:01 is one minute past weekday
        // dinner.
        clockAt(DayOfWeek.SATURDAY, 13, 30);
        assertEquals("", bold(start(InfoActivity.class, new Intent())));
        clockAt(DayOfWeek.SUNDAY, 18, 0);
        assertEquals("wk_dinner", bold(start(InfoActivity.class, new Intent())));
        clockAt(DayOfWeek.FRIDAY, 19, 1);
        assertEquals("", bold(start(InfoActivity.class, new Intent())));
    }

    @Test
    public void mapMarksTheDormAtZoom16() {
        InfoActivity info = start(InfoActivity.class, new Intent());
        shadowOf(info).clickMenuItem(R.id.map);
        DormMapActivity map = start(DormMapActivity.class, shadowOf(info).getNextStartedActivity());
        assertNotNull(map.getSupportFragmentManager().findFragmentById(R.id.map));

        GoogleMap googleMap = mock(GoogleMap.class);
        Marker marker = mock(Marker.class);
        when(googleMap.addMarker(any())).thenReturn(marker);
        CameraUpdate camera = mock(CameraUpdate.class);
        LatLng dorm = new LatLng(37.734986, 128.873075);
        // The static mock answers newLatLngZoom only for the dorm position at zoom 16, so
        // verifying moveCamera(camera) proves the activity asked for exactly those. Closing it in
        // try-with-resources ends the static stubbing before the next test.
        try (MockedStatic<CameraUpdateFactory> factory = mockStatic(CameraUpdateFactory.class)) {
            factory.when(() -> CameraUpdateFactory.newLatLngZoom(dorm, 16)).thenReturn(camera);
            map.onMapReady(googleMap);
        }
        ArgumentCaptor<MarkerOptions> options = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(googleMap).addMarker(options.capture());
        assertEquals(dorm, options.getValue().getPosition());
        assertEquals(map.getString(R.string.dorm_name), options.getValue().getTitle());
        assertEquals(map.getString(R.string.dorm_address), options.getValue().getSnippet());
        verify(marker).showInfoWindow();
        verify(googleMap).moveCamera(camera);
        verify(googleMap).setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }
}
