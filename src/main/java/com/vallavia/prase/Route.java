/*
 * Bean for one route diagram entry read from a city's route file, holding its image id, display
 * name, type and the first letter of its name. Values are stored as given, without checks.
 */
package com.vallavia.prase;

/**
 * 一张简图：imgid为图片id（如0010_103_001），imgtype为全市简图/区域简图/交通枢纽/道路简图之一，
 * firstletter为名称拼音首字母
 */
public class Route {
	private int id;
	private String imgid;
	private String imgname;
	private String imgtype;
	private String firstletter;

	public void setId(int id) {
		this.id = id;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getImgtype() {
		return imgtype;
	}

	public void setImgtype(String imgtype) {
		this.imgtype = imgtype;
	}

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}
}
