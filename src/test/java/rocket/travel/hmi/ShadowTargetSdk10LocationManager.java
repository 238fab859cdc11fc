package rocket.travel.hmi;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host glue: Robolectric refuses the GpsStatus API on every app from SDK 31 on, while the platform
 * refuses it only to apps that target SDK 31 or later; this app targets 10. There is no GPS here,
 * so the listener hears nothing.
 */
@Implements(LocationManager.class)
public class ShadowTargetSdk10LocationManager extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
