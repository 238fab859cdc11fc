/*
 * Rectangle bounded by two int latitudes and two int longitudes in the same E6·LV units as
 * GeoPoint. The fields are public and mirrored by getters and setters, and equality and hash cover
 * all four edges.
 */
package vallavia.cenmapsdk.android;

public class GeoRect {
	//定义了地图矩形区域
	public int leftLon;
	public int rightLon;
	public int topLat;
	public int bottomLat;
	
	/**
	 * Argument order is top, bottom, left, right, which differs from the field declaration order.
	 */
	public GeoRect(int iTopLat, int iBottomLat, int iLeftLon, int iRightLon) {
		leftLon = iLeftLon;
		rightLon = iRightLon;
		topLat = iTopLat;
		bottomLat = iBottomLat;
	}
	
	/**
	 * Each double edge is multiplied by 1e6·LV and truncated toward zero, matching GeoPoint's
	 * double constructor.
	 */
	public GeoRect(double fTopLat, double fBottomLat, double fLeftLon, double fRightLon) {
		this( (int)(fTopLat*1000000*MapConfig.LV), (int)(fBottomLat*1000000*MapConfig.LV), (int)(fLeftLon*1000000*MapConfig.LV), (int)(fRightLon*1000000*MapConfig.LV) );
	}
		
	public int getTopLatitudeE6(){
		return topLat;
	}
	
	public int getBottomLatitudeE6(){
		return bottomLat;
	}
	
	public int getLeftLongitudeE6(){
		return leftLon;
	}
	
	public int getRightLongitudeE6(){
		return rightLon;
	}
	
	public void setTopLatitudeE6( int lat ){
		topLat = lat;
	}
	
	public void setBottomLatitudeE6( int lat ){
		bottomLat = lat;
	}
	
	public void setLeftLongitudeE6( int lon ){
		leftLon = lon;
	}
	
	public void setRightLongitudeE6( int lon ){
		rightLon = lon;
	}
	
	@Override
	public int hashCode() {
		// Hash is built from toString, which lists all four edges that equals compares.
		return toString().hashCode();
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("GeoRect: "); 
		sb.append("Top: ");
		sb.append(topLat);
		sb.append(", Bottom: ");
		sb.append(bottomLat);
		sb.append(", Left: ");
		sb.append(leftLon);
		sb.append(", Right: ");
		sb.append(rightLon);
		return sb.toString();
	}
	
	@Override
	public boolean equals( Object obj ) {
		if ( obj == null ) {
			return false;
		}
		if ( obj.getClass() != getClass() ) {
			return false;
		}
		return ( topLat == ((GeoRect)obj).topLat &&
				bottomLat == ((GeoRect)obj).bottomLat &&
				 leftLon == ((GeoRect)obj).leftLon &&
				 rightLon == ((GeoRect)obj).rightLon);
	}	

    public boolean isCrossing( GeoRect rect )
    {
        // Inclusive overlap test that expects topLat ≥ bottomLat and rightLon ≥ leftLon.
        // Rectangles sharing only an edge count as crossing: longitudes [0,10] and [10,20] with
        // overlapping latitudes give true.
        return ( rect.rightLon >= leftLon && 
            rect.leftLon <= rightLon && 
            rect.topLat >= bottomLat && 
            rect.bottomLat <= topLat );
    }
}
