/*
 * Callback contract for search results: one method per kind of request, each given the result
 * object, an int status, a boolean idnPath and an error message string. No method has a default
 * body, so an implementer must supply all thirteen, even for kinds of search it never issues.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteResult;

public interface ICNMKSearchListener {
    /**
     * Differs from onGetNewDriverRouteResult below only in the result type: CNMKDriveRouteResult
     * holds an int status code, CNMKNewDriveRouteResult a String one.
     */
    public abstract void onGetDriverRouteResult(CNMKDriveRouteResult result,
                                                int status, boolean idnPath, String errMeg);


    public void onGetNewDriverRouteResult(CNMKNewDriveRouteResult result,
                                          int status, boolean idnPath, String errMeg);

    public abstract void onGetGeoCodingResult(CNMKGeocodingResult result,
                                              int status, boolean idnPath, String errMeg);

    public abstract void onGetReverseGeoCodingResult(
            CNMKReverseGeocodingResult result, int status, boolean idnPath,
            String errMeg);

    public void onGetPoiResult(CNMKPoiResult result, int status,
                               boolean idnPath, String errMeg);

    public void onGetNewPoiResult(CNMKNewPoiResult result, int status,
                                  boolean idnPath, String errMeg);

    public void onGetCityResult(CNMKCityResult result, int status,
                                boolean idnPath, String errMeg);

    public void onGetPOIAroundResult(CNMKPOIAroundResult result, int status,
                                     boolean idnPath, String errMeg);

    public void onGetCategorySearchResult(CNMKCategoryResult result,
                                          int status, boolean idnPath, String errMeg);

    public void onGetEncryptionResult(CNMKEncryptionResult result, int status,
                                      boolean idnPath, String errMeg);

    public void onGetStepWalkResult(CNMKStepWalkResult result, int status,
                                    boolean idnPath, String errMeg);

    public void onGetAdminResult(CNMKAdminResult result, int status, boolean idnPath,
                                 String errMeg);

    /**
     * Takes the same CNMKCityResult type as onGetCityResult, so which callback fires is the only
     * way to tell a transit city result from a plain one.
     */
    public void onGetTransitCityResult(CNMKCityResult result, int status,
                                       boolean idnPath, String errMeg);


}
