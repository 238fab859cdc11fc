/*
 * Circle of an int radius about a GeoPoint centre, compared and hashed by the centre's latitude,
 * longitude and the radius.
 */
package vallavia.cenmapsdk.android;

//圆形，包括中心点和半径

public class GeoCircle {
	private GeoPoint centerPos;
	private int radius;
	
	public GeoCircle (GeoPoint centerPos, int iRadius)
	{
		this.centerPos = centerPos;
		radius = iRadius;
	}
	
	public GeoCircle (int iCenterLatitude, int iCenterLongitude, int iRadius)
	{
		centerPos = new GeoPoint(iCenterLatitude, iCenterLongitude);
		radius = iRadius;
	}
	
	public GeoCircle (double fCenterLatitude, double fCenterLongitude, int iRadius){
		centerPos = new GeoPoint(fCenterLatitude, fCenterLongitude);
		radius = iRadius;
	}
	
	public GeoPoint getCenterPos()
	{
		return centerPos;
	}
	
	public void setCenterPos( GeoPoint pos )
	{
		// Copies the coordinates into the existing centre object instead of replacing it, so a
		// GeoPoint passed to the first constructor changes as well.
		centerPos.setLongitudeE6( pos.getLongitudeE6() );
		centerPos.setLatitudeE6( pos.getLatitudeE6() );
	}
	
	public int getRadius()
	{
		return radius;
	}
	
	public void setRadius( int radius )
	{
		this.radius = radius;
	}
	
	@Override
	public int hashCode() {
		// The hash comes from toString, which holds exactly the fields equals compares, so equal
		// circles hash alike.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("GeoCircle: ");
		sb.append("Latitude: "); 
		sb.append( centerPos.getLatitudeE6() );
		sb.append(", Longitude: ");
		sb.append( centerPos.getLongitudeE6() );
		sb.append(", Radius: ");
		sb.append( radius );
		return sb.toString();
	}
	
	@Override
	public boolean equals( Object obj ) {
		if ( obj == null ) {
			return false;
		}
		// Exact class match is required, so an instance of a subclass never equals a GeoCircle.
		if ( obj.getClass() != getClass() ) {
			return false;
		}
		return ( radius == ((GeoCircle)obj).radius &&
				 centerPos.equals(((GeoCircle)obj).centerPos));
	}
}
