/*
 * Pairs an int jam value with a list of GeoPoints. The list starts empty, and setList stores the
 * caller's list as is, null included.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

public class CNMKNewJamInfo {

    private int jam;

    private ArrayList<GeoPoint> list = new ArrayList<>();


    public ArrayList<GeoPoint> getList() {
        return list;
    }

    public void setList(ArrayList<GeoPoint> list) {
        this.list = list;
    }
    
    public int getJam(){
        return jam;
    }
    
    public void setJam(int jam){
        this.jam = jam;
    }
}
