/*
 * Data holder for a forum's header, with a getter and setter for each field. Every counter is kept
 * as a String, exactly as set, with no parsing. menu holds the forum's CommunityMenuBean groups.
 */
package com.cyririo.template.modules;

import java.util.List;

/** Forum header: fid, icon, title, post counters and the forum's menu entries. */
public class CommunityHeaderBean {

	private String fid;

	private String icon;

	private String title;

	/**
	 * Counts are strings, so a caller that needs a number must convert them itself.
	 */
	private String todayposts;

	private String threads;

	private String yesterdayposts;

	/**
	 * Stays null until setMenu is called.
	 */
	private List<CommunityMenuBean> menu;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}

	public String getTodayposts() {
		return todayposts;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getThreads() {
		return threads;
	}

	public void setYesterdayposts(String yesterdayposts) {
		this.yesterdayposts = yesterdayposts;
	}

	public String getYesterdayposts() {
		return yesterdayposts;
	}

	public void setMenu(List<CommunityMenuBean> menu) {
		this.menu = menu;
	}

	public List<CommunityMenuBean> getMenu() {
		return menu;
	}
}
