/*
 * Callbacks fired by MapScaleActor's two zoom buttons.
 */
package rocket.travel.hmi.base;

/**
 * 地图的监听接口，主要针对放大缩小的监听
 * 
 */
public interface UIMapViewListener {

    public void onMapDown();

    public void onMapUp();

}
