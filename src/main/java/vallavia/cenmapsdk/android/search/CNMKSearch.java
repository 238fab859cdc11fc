/*
 * Public search facade: each search method passes its request straight to the search manager
 * obtained through CNMKAPImgr.getMgr() and returns that manager's int unchanged. Result callbacks
 * flow the other way. init installs a private MySearchWatcher as the manager's search listener,
 * and the watcher forwards every callback it receives to each listener registered with
 * regListener. So init must run before any callback can reach a registered listener. destory
 * detaches the watcher again, while the registered listeners stay in place.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.CNMKSearchMgr;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKNewDriveRouteResult;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKStepWalkReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKEncryptionReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKGeocodingReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKNewPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiAroundReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiIdReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKReverseGeocodingReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByPointReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByRectReqParam;

import java.util.ArrayList;

public class CNMKSearch {

    /**
     * Two groups of int option codes. The EBUS_ and ECAR_ groups reuse the values 0, 1 and 2, so a
     * bare value does not tell which group it came from.
     */
    public static final int EBUS_SUBWAY = 2;
    public static final int EBUS_TIME_FIRST = 0;
    public static final int EBUS_TRANSFER_FIRST = 1;
    public static final int EBUS_WALK_FIRST = 3;
    public static final int ECAR_DIS_FIRST = 1;
    public static final int ECAR_FEE_FIRST = 2;
    public static final int ECAR_TIME_FIRST = 0;

	/**
	 * Per-instance list with no synchronization, kept in registration order. MySearchWatcher
	 * iterates it for every callback.
	 */
	private ArrayList<ICNMKSearchListener> mListeners = new ArrayList<ICNMKSearchListener>();
	/**
	 * Stays null until init; every init call replaces it with a new watcher.
	 */
	private MySearchWatcher mSearchWatcher = null;

    /**
     * Static and forwarded to CNMKSearchMgr's static setter, so the capacity is not tied to this
     * CNMKSearch instance.
     */
    public static void setPoiPageCapacity(int a_iPageCapacity) {
        CNMKSearchMgr.setPoiPageCapacity(a_iPageCapacity);
    }

    public static int getPoiPageCapacity() {
        return CNMKSearchMgr.getPoiPageCapacity();
    }
	/**
	 * Creates a fresh watcher and hands it to the manager through setSearchListener. Until this
	 * runs, registered listeners receive nothing from this object.
	 */
	public void init() {
	    mSearchWatcher = new MySearchWatcher();
		CNMKAPImgr.getMgr().getSearchMgr().setSearchListener(mSearchWatcher);
	}
	
	/**
	 * Passes null to setSearchListener but leaves mListeners untouched. After a later init, the
	 * same listeners receive results again.
	 */
	public void destory() {
	    CNMKAPImgr.getMgr().getSearchMgr().setSearchListener(null);
	}
	
	/**
	 * The duplicate check uses == (identity), not equals. Registering the same object twice
	 * therefore adds it once, while two equal but distinct objects are both added.
	 */
	public void regListener(ICNMKSearchListener listener) {
        for(int i=0; i<mListeners.size(); i++) {
            if(listener == mListeners.get(i)) {
                return;
            }
        }

        mListeners.add(listener);
	}
	/**
	 * Removes at most the first identical entry. An unregistered listener is a no-op.
	 */
	public void unregListener(ICNMKSearchListener listener) {
	    for(int i=0; i<mListeners.size(); i++) {
	        if(listener == mListeners.get(i)) {
	            mListeners.remove(i);
	            break;
	        }
	    }
	}

	/**
	 * Like every search method below, this returns whatever int the manager's method returns; any
	 * result data reaches callers only through the listener callbacks.
	 */
	public int cityListSearch() {
	    return CNMKAPImgr.getMgr().getSearchMgr().cityListSearch();
	}
    /**
     * Both arguments go to the manager unchanged; their meaning is decided there.
     */
    public  int subCityListSearch(String a_sCityCode,int recursion)
    {
        return  CNMKAPImgr.getMgr().getSearchMgr().subCityListSearch(a_sCityCode,recursion);
    }
    public int transitCityListSearch() {
        return CNMKAPImgr.getMgr().getSearchMgr().transitCityListSearch();
    }
	public int categoryListSearch() {
		return CNMKAPImgr.getMgr().getSearchMgr().categoryListSearch();
	}
	public int categoryListSearch(int a_iLevel) {
		return CNMKAPImgr.getMgr().getSearchMgr().categoryListSearch(a_iLevel);
	}
    /**
     * Only the int searctType argument is passed through; this class does not check it against the
     * EBUS_ constants.
     */
    public int transitSearch(CNMKPlanNode startNode, CNMKPlanNode endNode,
                               String cityName, int searctType) {
        return CNMKAPImgr.getMgr().getSearchMgr().transitSearch(startNode, endNode, cityName, searctType);
    }

    public int drivingSearch(CNMKDriveRouteReqParam a_oParam) {
        return CNMKAPImgr.getMgr().getSearchMgr().drivingSearch(a_oParam);
    }
    
    public int newDrivingSearch(CNMKNewDriveRouteReqParam a_oParam) {
        // Forwards to the manager's newdrivingSearch, whose spelling differs from this method's
        // name.
        return CNMKAPImgr.getMgr().getSearchMgr().newdrivingSearch(a_oParam);
    }
    public int stepWalkSearch(CNMKStepWalkReqParam a_oParam) {
        return CNMKAPImgr.getMgr().getSearchMgr().stepWalkSearch(a_oParam);
    }


	/**
	 * Takes a previously received CNMKPoiResult and a page index, so it depends on an earlier
	 * poiSearch-style result being kept by the caller.
	 */
	public int goToPoiPage(CNMKPoiResult result, int index) {
		return CNMKAPImgr.getMgr().getSearchMgr().goToPoiPage(result, index);
	}   
	
	
	
    public int poiSearch(CNMKPoiKeyReqParam a_oParam) {
        return CNMKAPImgr.getMgr().getSearchMgr().poiSearch(a_oParam);
    }
    
    public int newpoiSearch(CNMKNewPoiKeyReqParam a_oParam) {
    	return CNMKAPImgr.getMgr().getSearchMgr().newpoiSearch(a_oParam);
    }
	
	
	
	public int poiSearchById(CNMKPoiIdReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().poiSearchById(a_oParam);
	}
	
	public int poiSearchInRect(CNMKPoiRectReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().poiSearchInRect(a_oParam);
	}
	
	public int poiSearchInCircle(CNMKPoiCircleReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().poiSearchInCircle(a_oParam);
	}
	
	public int geocoding(CNMKGeocodingReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().geocoding(a_oParam);
	}
	
	public int reverseGeocoding(CNMKReverseGeocodingReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().reverseGeocoding(a_oParam);
	}
	
	public int adminByCircle(CNMKadminByCircleReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().adminByCircle(a_oParam);
	}
	
	public int adminByRect(CNMKadminByRectReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().adminByRect(a_oParam);
	}
	
	public int adminByPoint(CNMKadminByPointReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().adminByPoint(a_oParam);
	}
	
	/**
	 * Forwards to the manager's entryptionSearch, not to a method of the same name.
	 */
	public int entryption(CNMKEncryptionReqParam a_oParam) {
		return CNMKAPImgr.getMgr().getSearchMgr().entryptionSearch(a_oParam);
	}
	
    /**
     * Its results are delivered through onGetPOIAroundResult.
     */
    public int poiAround(CNMKPoiAroundReqParam a_oParam){
    	return CNMKAPImgr.getMgr().getSearchMgr().poiAround(a_oParam);
    }
	
	
	/**
	 * Inner, non-static class, so it reads the enclosing instance's mListeners directly. Each
	 * callback loops by index and hands all four arguments, unmodified, to every listener in
	 * registration order.
	 */
	private class MySearchWatcher implements ICNMKSearchListener {

        @Override
		public void onGetPoiResult(CNMKPoiResult result, int a_iId, boolean a_bError,
				String a_sErrorContent) {
		    // size() is read on each pass, so a listener registered during dispatch is also called
		    // in the same round.
		    for(int i=0; i<mListeners.size(); i++) {
		        mListeners.get(i).onGetPoiResult(result, a_iId, a_bError, a_sErrorContent);
		    }
		}

        /**
         * Category results come from either categoryListSearch overload; the level variant uses
         * the same callback.
         */
        @Override
        public void onGetCategorySearchResult(CNMKCategoryResult result,
                int a_iId, boolean a_bError, String a_sErrorContent) {
            for(int i=0; i<mListeners.size(); i++) {
                mListeners.get(i).onGetCategorySearchResult(result,
                        a_iId, a_bError, a_sErrorContent);
            }
        }
        /**
         * City results come from cityListSearch and, by the matching result type, possibly
         * subCityListSearch; transit city lists use a separate callback below.
         */
        @Override
        public void onGetCityResult(CNMKCityResult result, int a_iId,
                boolean a_bError, String a_sErrorContent) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onGetCityResult(result, a_iId, a_bError,
                        a_sErrorContent);
            }
        }

        @Override
        public void onGetTransitCityResult(CNMKCityResult result, int a_iId,
                                           boolean a_bError, String a_sErrorContent) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onGetTransitCityResult(result, a_iId, a_bError,
                        a_sErrorContent);
            }
        }

        /**
         * Delivers results of drivingSearch; newDrivingSearch results use
         * onGetNewDriverRouteResult instead.
         */
        @Override
        public void onGetDriverRouteResult(CNMKDriveRouteResult a_oResult,
                int a_iId, boolean a_bError, String a_sErrorContent) {
            for(int i=0; i<mListeners.size(); i++) {
                mListeners.get(i).onGetDriverRouteResult(a_oResult, a_iId, a_bError, a_sErrorContent);
            }
        }
        
        @Override
        public void onGetStepWalkResult(CNMKStepWalkResult a_oResult,
                int a_iId, boolean a_bError, String a_sErrorContent) {
            for(int i=0; i<mListeners.size(); i++) {
                mListeners.get(i).onGetStepWalkResult(a_oResult, a_iId, a_bError, a_sErrorContent);
            }
        }

		@Override
		public void onGetGeoCodingResult(CNMKGeocodingResult a_oResult, int a_iId,
				boolean a_bError, String a_sErrorContent) {
			   for(int i=0; i<mListeners.size(); i++) {
		        mListeners.get(i).onGetGeoCodingResult(a_oResult, a_iId, a_bError, a_sErrorContent);
		    }
		}

		/**
		 * The CNMKReverseGeocodingResult passes through as the same object, so every listener sees
		 * and can mutate one shared instance.
		 */
		@Override
		public void onGetReverseGeoCodingResult(
				CNMKReverseGeocodingResult a_oResult, int a_iId,
				boolean a_bError, String a_sErrorContent) {
			   for(int i=0; i<mListeners.size(); i++) {
		        mListeners.get(i).onGetReverseGeoCodingResult(a_oResult, a_iId, a_bError, a_sErrorContent);
		    }
		}

		
		/**
		 * The single admin callback serves adminByCircle, adminByRect and adminByPoint alike;
		 * a_iId is passed along unchanged for callers to tell the results apart.
		 */
		@Override
		public void onGetAdminResult(CNMKAdminResult a_oResult, int a_iId,
				boolean a_bError, String a_sErrorContent) {
			
			   for(int i=0; i<mListeners.size(); i++) {
			        mListeners.get(i).onGetAdminResult(a_oResult, a_iId, a_bError, a_sErrorContent);
			    } 
		}
		
		@Override
		public void onGetPOIAroundResult(CNMKPOIAroundResult a_oResult, int a_iId,
				boolean a_bError, String a_sErrorContent) {
			
			   for(int i=0; i<mListeners.size(); i++) {
				   mListeners.get(i).onGetPOIAroundResult(a_oResult, a_iId, a_bError, a_sErrorContent);
			    } 
		}
		
		@Override
		public void onGetEncryptionResult(CNMKEncryptionResult a_oResult,
				int a_iId, boolean a_bError, String a_sErrorContent) {
			   for(int i=0; i<mListeners.size(); i++) {
				   mListeners.get(i).onGetEncryptionResult(a_oResult, a_iId, a_bError, a_sErrorContent);
			    } 
		}
		
		@Override
		public void onGetNewDriverRouteResult(
				CNMKNewDriveRouteResult a_oResult, int a_iId,
				boolean a_bError, String a_sErrorContent) {
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).onGetNewDriverRouteResult(a_oResult, a_iId,
						a_bError, a_sErrorContent);
			}
		}

		/**
		 * Delivers results of newpoiSearch; plain poiSearch results arrive through onGetPoiResult.
		 */
		@Override
		public void onGetNewPoiResult(CNMKNewPoiResult result, int a_iId,
				boolean a_bError, String a_sErrorContent) {

		    for(int i=0; i<mListeners.size(); i++) {
		        mListeners.get(i).onGetNewPoiResult(result, a_iId, a_bError, a_sErrorContent);
		    }
			
		}
	}

}
