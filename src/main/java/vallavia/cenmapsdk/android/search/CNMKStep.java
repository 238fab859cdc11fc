/*
 * Base route step: a type code, a list of shape points, guide text, a distance and a time. Start
 * and end positions come from the first and last shape points rather than from separate fields.
 * Subclasses fix the type in their constructors.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

public class CNMKStep {

    public static final int STEP_TYPE_DRIVING = 1;
    public static final int STEP_TYPE_TRANSIT = 2;
    public static final int STEP_TYPE_WALKING = 3;

    /**
     * Defaults to driving. CNMKTransitStep and CNMKWalkingStep overwrite it in their constructors.
     */
    protected int mType = STEP_TYPE_DRIVING;

    /**
     * Stored by reference from setShapePoints. Null until set.
     */
    protected ArrayList<GeoPoint> mShapePoints;

    protected String mGuideInfo = null;

    protected int mDistance=0;
    protected int mTime=0;

    public void setShapePoints(ArrayList<GeoPoint> a_oShapePoints) {
        mShapePoints = a_oShapePoints;
    }

    public ArrayList<GeoPoint> getShapePoints() {
        return mShapePoints;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getType() {
        return mType;
    }

    /**
     * Null only when no list has been set. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public GeoPoint getStartPos() {
        return mShapePoints==null ? null : mShapePoints.get(0);
    }

    public void setGuideInfo(String guideInfo) {
        this.mGuideInfo = guideInfo;
    }

    /**
     * Uses index size()-1. For a three-point list that is index 2, and for an empty list it is -1,
     * which throws.
     */
    public GeoPoint getEndPos() {
        return mShapePoints == null ? null : mShapePoints.get(mShapePoints.size()-1);
    }

    public String getGuideInfo() {
        return mGuideInfo;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int length)
    {
        mDistance=length;
    }

    /**
     * Stores the value as given; the parameter name is the only hint of its unit.
     */
    public void setTime(int ms)
    {
        mTime=ms;
    }

    public int getTime() {
        return mTime;
    }

}
