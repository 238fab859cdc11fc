/*
 * Receives accepted location fixes and refreshed GPS status from CNMKLocationManager.
 */
package vallavia.cenmapsdk.android.location;

import android.location.GpsStatus;

public interface ICNMKLocationListener
{
  public abstract void onLocationChanged(CNMKLocation location);

  public abstract void onGPSStatusChanged(GpsStatus status);
}
