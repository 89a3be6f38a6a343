/*
 * Shows a Google Map with one labelled marker. onCreate asks the layout's SupportMapFragment for
 * the map asynchronously. When the map is ready, onMapReady places the marker, opens its info
 * window and centres the camera on it.
 */
package app.selviren.ckudorm;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class DormMapActivity extends FragmentActivity implements OnMapReadyCallback
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // If the layout has no fragment with this id, getMapAsync is never called and onMapReady
        // never runs.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(37.734986, 128.873075))
                .title(getString(R.string.dorm_name))
                .snippet(getString(R.string.dorm_address));
        Marker dorm = googleMap.addMarker(marker);
        dorm.showInfoWindow();

        // Uses the marker's own coordinates at zoom 16, so the marker is in view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.734986, 128.873075), 16));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

}
