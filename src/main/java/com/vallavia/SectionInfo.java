/*
 * Holds one section point of a route diagram, with its pixel position fixed at construction and
 * its traffic state as the only field that can change afterwards.
 */
package com.vallavia;

/**
 * 简图上一个路段的点：路段编号、图片上的像素坐标和路况状态（0无 1畅通 2缓行 4拥堵）
 */
public class SectionInfo {
	private String secId;
	private int x;
	private int y;
	private int state;

	public SectionInfo(String secId, int x, int y, int state) {
		this.secId = secId;
		this.x = x;
		this.y = y;
		this.state = state;
	}

	public String getSecId() {
		return secId;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getState() {
		return state;
	}

	/**
	 * The traffic state can be refreshed in place, while the section id and coordinates stay as
	 * they were built.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
