/*
 * Holds one driving-route search result as mutable fields that parsing or caller code fills in
 * through setters and appenders. The constructor gives every object field an empty instance or
 * empty list, so getters return non-null values until a setter stores null. Counts such as
 * mClist1cnt, mClist2cnt and mSegcnt are stored apart from the lists they describe, and the
 * appending methods do not update them. Callers keep the counts and the lists consistent
 * themselves. getShapePoints combines the step list into one point list per step.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 *  CNMKRoute - 抽象 自驾路径规划搜索结果
 */
public class CNMKRoute {
    private int mLangCode;
    private CNMKDistsum mDistsum;
    //规划起点
    private CNMKPlanNode mStartNode;
    //规划终点
    private CNMKPlanNode mEndNode;
    //任意数量的中间点
    private ArrayList<CNMKPlanNode> mViaNodeList;
    private Duration mDuration ;
    //油耗信息
    private Consumption mConsumption;
    private int mCostModel;
    private int mRoadIndex;
    private int mToll;
    private int mTraffic;
    //形状点集的外接矩形坐标
    private CNMKEnvelope mEnvelope;
    //路径形状中第一个中间点的数量
    private int mClist1cnt;
    private List<GeoPoint> mClist1;
    //整体路径形状点数
    private int mClist2cnt;
    //路径形状点,含起点和终点
    private List<GeoPoint> mClist2;
    //路径侧表示的中间点编号
    private int mVia1side;
    //路径侧表示的中间点距离
    private int mVia1distance;
    //路径段的数量
    private int mSegcnt;
    //路径段导航列表
    private ArrayList<CNMKDriveRouteInfo> mStepList;
    /**
     * Creating each nested object and list up front lets code fill them through getters or the
     * appending setters without null checks; the int fields keep their default of 0.
     */
    public CNMKRoute() {
        mDistsum = new CNMKDistsum();
        mStartNode = new CNMKPlanNode();
        mEndNode = new CNMKPlanNode();
        mViaNodeList = new ArrayList<CNMKPlanNode>();
        mDuration = new Duration();
        mConsumption = new Consumption();
        mEnvelope = new CNMKEnvelope();
        mClist1 = new ArrayList<GeoPoint>();
        mClist2 = new ArrayList<GeoPoint>();
        mStepList = new ArrayList<CNMKDriveRouteInfo>();
    }
    public int getLangCode(){
        return(mLangCode);
    }
    public void setLangCode(int code){
        mLangCode = code;
    }
    public CNMKDistsum getDistsum() {
        return mDistsum;
    }
    public void setDistsum(CNMKDistsum distsum) {
        this.mDistsum = distsum;
    }
    public CNMKPlanNode getStartNode() {
        return mStartNode;
    }
    public void setStartNode(CNMKPlanNode StartNode) {
        this.mStartNode = StartNode;
    }
    public CNMKPlanNode getEndNode() {
        return mEndNode;
    }
    public void setEndNode(CNMKPlanNode tmpEndNode) {
        this.mEndNode = tmpEndNode;
    }
    public Duration getDuration() {
        return mDuration;
    }
    public void setDuration(Duration duration) {
        this.mDuration = duration;
    }
    public Consumption getConsumption() {
        return mConsumption;
    }
    public void setConsumption(Consumption consumption) {
        this.mConsumption = consumption;
    }
    public int getCostModel(){
        return mCostModel;
    }
    public void setCostModel(int model){
        mCostModel = model;
    }
    public int getRoadIndex(){
        return mRoadIndex;
    }
    public void setRoadIndex(int index){
        mRoadIndex = index;
    }
    public int getToll(){
        return mToll;
    }
    public void setToll(int toll){
        mToll = toll;
    }
    public int getTraffic(){
        return mTraffic;
    }
    public void setTraffic(int traffic){
        mTraffic = traffic;
    }
    public CNMKEnvelope getEnvelope() {
        return mEnvelope;
    }
    public void setEnvelope(CNMKEnvelope envelope) {
        this.mEnvelope = envelope;
    }
    public int getClist1cnt(){
        return mClist1cnt;
    }
    public void setClist1cnt(int cnt){
        mClist1cnt = cnt;
    }
    /**
     * Returns the internal list itself, so changes made through it change this route.
     */
    public List<GeoPoint> getClist1() {
        return mClist1;
    }
    /**
     * Despite the name, this appends one point rather than replacing the list; calling it n times
     * adds n points in call order and leaves mClist1cnt unchanged.
     */
    public void setClist1(GeoPoint pt) {
        mClist1.add(pt);
    }
    public int getClist2cnt(){
        return mClist2cnt;
    }
    public void setClist2cnt(int cnt){
        mClist2cnt = cnt;
    }
    public List<GeoPoint> getClist2() {
        return mClist2;
    }
    /**
     * Appends to the full shape list, one point per call, in call order; mClist2cnt is not changed
     * here.
     */
    public void setClist2(GeoPoint pt) {
        mClist2.add(pt);
    }
    public int getVia1side(){
        return mVia1side;
    }
    public void setVia1side(int side){
        mVia1side = side;
    }
    public int getVia1distance(){
        return mVia1distance;
    }
    public void setVia1distance(int distance){
        mVia1distance = distance;
    }
    /**
     * Returns the stored segment count, which addStepList does not update, so it can differ from
     * getStepList().size() unless setStepCount is called to match.
     */
    public int getStepCount(){
        return mSegcnt;
    }
    public void setStepCount(int cnt){
        mSegcnt = cnt;
    }
    public ArrayList<CNMKDriveRouteInfo> getStepList() {
        return mStepList;
    }
    /**
     * Steps are kept in the order added; getIndexRouteStep and getShapePoints use that order.
     */
    public void addStepList(CNMKDriveRouteInfo step) {
        mStepList.add(step);
    }
    /**
     * The index must be from 0 to getStepList().size() - 1, otherwise ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public CNMKDriveRouteInfo getIndexRouteStep(int index){
        return mStepList.get(index);
    }
    //每个路径段的形状点列表
    public ArrayList<ArrayList<GeoPoint>> getShapePoints(){
        // A new outer list is built on each call, with entry i taken from step i's getClist; with
        // no steps the result is empty.
        ArrayList<ArrayList<GeoPoint>> shapePoints =new ArrayList<>();
        for(int i =0;i<mStepList.size();i++){
            shapePoints.add(mStepList.get(i).getClist());
        }
        return shapePoints;
    }
    public ArrayList<CNMKPlanNode> getViaNodeList(){
        return(mViaNodeList);
    }
    /**
     * Appends one via node per call, so the list keeps the order in which the via points were
     * given.
     */
    public void setViaNodeList(CNMKPlanNode viaNode){
        mViaNodeList.add(viaNode);
    }
}
