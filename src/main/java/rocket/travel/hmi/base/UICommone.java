package rocket.travel.hmi.base;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * Shared map state and byte constants used across the map screens. The GPS button states are used
 * as icon levels in BackToMyLocationActor.updateBackIcon.
 */
public class UICommone {

    /**
     * 路径计算状态
     */
    public class RouteCalcStatusEnum {
        /** 步行 */
        public final static  byte WALK= 0;
        /** 汽车 */
        public final static  byte CAR = 1;
        /** 公交 */
        public final static  byte BUS = 2;
    }

    // 目前地图显示的中心点
    public static GeoPoint lastCenterPoint = null;
    // 地图默认显示级别
    public static int lastZoomLevel;
    public final static String APPTransfromIndexVersion = "4.1.3"; // app 文件索引版本号

    /**
     * 0-详细 1-普通
     */
    public static byte DTMJamStart = 0;

    /**
     * Values for DTMJamStart, whose default 0 is ELABORATE.
     */
    public class DTMJamStartEnum {
        /** 详细 */
        public final static byte ELABORATE = 0;
        /** 普通 */
        public final static byte COMMON = 1;
    }

    /**
     * Gps按钮的几种状态 0-车头向上 1-正北朝上 2-GPS定位中 3-定位失败 4-基站定位成功 5-GPS定位成功
     */
    public class GpsButtonStateEnum {
        /** 车头向上 */
        public final static byte HEADUP = 0;
        /** 正北朝上 */
        public final static byte NORTHUP = 1;
        /** GPS定位中 */
        public final static byte LOCATING = 2;
        /** 定位失败 */
        public final static byte LOCATIONNO = 3;
        /** 基站定位成功 */
        public final static byte LOCATIONNET = 4;
        /** GPS定位成功 */
        public final static byte LOCATIONGPS = 5;
    }

}
