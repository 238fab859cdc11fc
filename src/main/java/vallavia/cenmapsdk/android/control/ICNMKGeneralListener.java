package vallavia.cenmapsdk.android.control;

/**
 * Callbacks for network and permission state, each reporting an iError code.
 */
public interface ICNMKGeneralListener {
	/**
	 * network event
	 * @param iError 
	 */
	public void onGetNetworkState(int iError);
	
	/**
	 * auth event
	 * @param iError
	 */
	public void onGetPermissionState(int iError);
}
