package rocket.travel.hmi.bean;

/**
 * 地图泡泡显示的信息
 */
public class UIViewPopupInfo implements Cloneable {
	/** 名称 */
	private String name;
	/** 详细信息 */
	private String details;
	/** 图标资源id */
	private int imageResourceId;

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
