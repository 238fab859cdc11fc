/*
 * Transit step that adds boarding and alighting stations, a count of intermediate stations, a line
 * type and a line title to the base step. Its constructor marks it as STEP_TYPE_TRANSIT.
 */
package vallavia.cenmapsdk.android.search;

public class CNMKTransitStep extends CNMKStep {
    /**
     * Values for the line type; they are separate from the STEP_TYPE_ codes even though the
     * numbers overlap.
     */
    public static final int TRANSIT_TYPE_SUBWAY = 1;
    public static final int TRANSIT_TYPE_BUS = 2;

    private CNMKPoiInfo mOnStation;
    private CNMKPoiInfo mOffStation;
    private int mNumViaStations = 0;
    /**
     * Defaults to bus. setTransitType accepts any int without checking it against these constants.
     */
    private int mLineType = TRANSIT_TYPE_BUS;
    private String mLineTitle;

    /**
     * Overwrites the inherited default of STEP_TYPE_DRIVING. A later setType call can still change
     * it.
     */
    public CNMKTransitStep() {
        mType = STEP_TYPE_TRANSIT;
    }

    public CNMKPoiInfo getOnStation() {
        return mOnStation;
    }

    public void setOnStation(CNMKPoiInfo station) {
        mOnStation = station;
    }

    public CNMKPoiInfo getOffStation() {
        return mOffStation;
    }

    public void setOffStation(CNMKPoiInfo station) {
        mOffStation = station;
    }

    /**
     * Stored as given, with no check against the two station records.
     */
    public void setNumViaStations(int stationNum) {
        mNumViaStations = stationNum;
    }
    public int getNumViaStations() {
        return mNumViaStations;
    }

    public void setTitle(String title) {
        mLineTitle = title;
    }
    public String getTitle() {
        return mLineTitle;
    }

    public void setTransitType(int type) {
        mLineType = type;
    }
    public int getTransitType() {
        return mLineType;
    }
}
