/*
 * Map point kept as two ints: degrees times 1e6 times MapConfig.LV. The double constructor
 * truncates toward zero, and the D getters divide back, reading LV at the moment they are called.
 */
package vallavia.cenmapsdk.android;

//GeoPoint定义了地图上一个点
public class GeoPoint {

	protected int lat;
	protected int lon;
	
	public GeoPoint(){
		
	}
	
	public GeoPoint( int lat, int lon ){
		this.lat = lat;
		this.lon = lon;
	}
	
	public GeoPoint( double fLat, double fLon ){
		// With LV 1, (1.5, 2.5) is stored as 1500000 and 2500000.
		this( (int)(fLat*1000000*MapConfig.LV), (int)(fLon*1000000*MapConfig.LV) );
	}
	
	public int getLatitudeE6(){
		return lat;
	}
	
	public double getLongitudeD(){
		return lon/(1000000*MapConfig.LV);
	}
	
	public double getLatitudeD(){
		return lat/(1000000*MapConfig.LV);
	}
	
	public int getLongitudeE6(){
		return lon;
	}
	
	public void setLatitudeE6( int lat ){
		this.lat = lat;
	}
	
	public void setLongitudeE6( int lon ){
		this.lon = lon;
	}
	
	@Override
	public int hashCode() {
		// Hash is built from toString, which contains exactly lat and lon, the same fields equals
		// checks.
		return toString().hashCode();
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("GeoPoint: "); 
		sb.append("Latitude: ");
		sb.append(lat);
		sb.append(", Longitude: ");
		sb.append(lon);
		return sb.toString();
	}
	
	@Override
	public boolean equals( Object obj ) {
		if ( obj == null ) {
			return false;
		}
		// Exact class match is required, so subclass instances never equal a plain GeoPoint.
		if ( obj.getClass() != getClass() ) {
			return false;
		}
		return ( lat == ((GeoPoint)obj).lat &&
				 lon == ((GeoPoint)obj).lon );
	}
}
