/*
 * Unit of work that a CNMKThreadMgr worker thread executes by calling run.
 */
package vallavia.cenmapsdk.android.control;

interface ICNMKThreadMsg {
	public int run();
}
