/*
 * Holds one traffic event's data and builds its map bubble view. getPaopao inflates the bubble
 * layout, tags the view with the event id and picks a small icon from eventReasonType. As a side
 * effect it stores the matching big icon id, so getImageResourceId returns 0 until getPaopao has
 * run, and after that it reflects the reason type of the most recent call. getRoadName returns a
 * fixed placeholder name when no road name is set.
 */
package rocket.travel.hmi.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import vallavia.cenmapsdk.android.GeoPoint;

import rocket.travel.hmi.R;

/**
 * 交通事件信息
 */
public class TraicEventBean {
	/**
	 * 交通事件消息编号
	 */
	private int eventId;
	/**
	 * 交通事件地点
	 */
	private GeoPoint point;
	/**
	 * 交通事件描述
	 */
	private String eventDescription;
	/**
	 * 交通事件原因类型
	 */
	private int eventReasonType;
	/**
	 * 交通事件原因
	 */
	private int eventReason;
	/**
	 * 交通事件影响类型
	 */
	private int eventRestrictType;
	/**
	 * 交通事件影响情况
	 */
	private int eventRestrict;
	/**
	 * 道路名称
	 */
	private String roadName;
	/**
	 * 大图标资源ID，由getPaopao按事件原因类型设置
	 */
	private int imageResourceId;
	/**
	 * 级别
	 */
	private int roadLevel;

	public View getPaopao(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the root is null, the XML root's layout_* attributes are not applied to the
		// bubble until a caller adds it to a parent.
		View hotPop = inflater.inflate(R.layout.map_bubble_event_layout, null);
		ImageView hotPopImg = (ImageView) hotPop.findViewById(R.id.image_view);
		// The tag is the event id boxed as an Integer, so code that receives only the view can map
		// it back to this event.
		hotPop.setTag(eventId);

		// Reason types 1 through 9 each select their own small and big icon pair. For example,
		// type 4 shows evenet_rtic_code4_small and stores evenet_rtic_code4_bigicon.
		switch (eventReasonType) {
		case 1:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code1_small));
			this.imageResourceId = R.drawable.evenet_rtic_code1_bigicon;
			break;
		case 2:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code2_small));
			this.imageResourceId = R.drawable.evenet_rtic_code2_bigicon;
			break;
		case 3:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code3_small));
			this.imageResourceId = R.drawable.evenet_rtic_code3_bigicon;
			break;
		case 4:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code4_small));
			this.imageResourceId = R.drawable.evenet_rtic_code4_bigicon;
			break;
		case 5:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code5_small));
			this.imageResourceId = R.drawable.evenet_rtic_code5_bigicon;
			break;
		case 6:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code6_small));
			this.imageResourceId = R.drawable.evenet_rtic_code6_bigicon;
			break;
		case 7:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code7_small));
			this.imageResourceId = R.drawable.evenet_rtic_code7_bigicon;
			break;
		case 8:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code8_small));
			this.imageResourceId = R.drawable.evenet_rtic_code8_bigicon;
			break;
		case 9:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code9_small));
			this.imageResourceId = R.drawable.evenet_rtic_code9_bigicon;
			break;
		// Any other value, including 0 when the reason type was never set, falls back to the type
		// 5 icons.
		default:
			hotPopImg.setImageDrawable(context.getResources().getDrawable(
					R.drawable.evenet_rtic_code5_small));
			this.imageResourceId = R.drawable.evenet_rtic_code5_bigicon;
		}
		return hotPop;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setEventReason(int eventReason) {
		this.eventReason = eventReason;
	}

	public void setEventReasonType(int eventReasonType) {
		this.eventReasonType = eventReasonType;
	}

	public void setEventRestrict(int eventRestrict) {
		this.eventRestrict = eventRestrict;
	}

	public void setEventRestrictType(int eventRestrictType) {
		this.eventRestrictType = eventRestrictType;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public void setRoadLevel(int roadLevel) {
		this.roadLevel = roadLevel;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public int getEventId() {
		return eventId;
	}

	public int getEventReason() {
		return eventReason;
	}

	public int getEventReasonType() {
		return eventReasonType;
	}

	public int getEventRestrict() {
		return eventRestrict;
	}

	public int getEventRestrictType() {
		return eventRestrictType;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public int getRoadLevel() {
		return roadLevel;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public String getRoadName() {
		// A null or an empty name is treated as missing, but a name made only of spaces is
		// returned unchanged.
		if(roadName !=null && !roadName.equals("")){
			return roadName;
		}
		else{
			return "无名道路";
			
		}
	}

	/**
	 * This stays 0 until getPaopao has been called on this instance.
	 */
	public int getImageResourceId() {
		return imageResourceId;
	}

}
