/*
 * One menu group, holding its server fields together with three boolean flags that only the client
 * sets. submenu holds its CommunitySubMenuBean entries. The counter fields are kept as strings, as
 * given. Each field has a setter; burysum is the only one without a getter.
 */
package com.cyririo.template.modules;

import java.util.List;

/** One menu group with its submenu, comment counters and local expand flags. */
public class CommunityMenuBean {

	private String id;

	private String name;

	private String image;

	private String link;

	/**
	 * Stays null until setSubmenu is called; a group with no entries may therefore return null.
	 */
	private List<CommunitySubMenuBean> submenu;

	private String comcount;//评论数

	private String burysum;//踩数

	private String likesum;//赞数

	/**
	 * The three flags below start out false, and only their setters change them.
	 */
	private boolean showmore;

	private boolean hasSub;

	private boolean hasShow;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setSubmenu(List<CommunitySubMenuBean> submenu) {
		this.submenu = submenu;
	}

	public List<CommunitySubMenuBean> getSubmenu() {
		return submenu;
	}

	public void setComcount(String comcount) {
		this.comcount = comcount;
	}

	public String getComcount() {
		return comcount;
	}

	public void setBurysum(String burysum) {
		this.burysum = burysum;
	}

	public void setLikesum(String likesum) {
		this.likesum = likesum;
	}

	public String getLikesum() {
		return likesum;
	}

	public void setShowmore(boolean showmore) {
		this.showmore = showmore;
	}

	public boolean isShowmore() {
		return showmore;
	}

	public void setHasSub(boolean hasSub) {
		this.hasSub = hasSub;
	}

	public boolean isHasSub() {
		return hasSub;
	}

	public void setHasShow(boolean hasShow) {
		this.hasShow = hasShow;
	}

	public boolean isHasShow() {
		return hasShow;
	}
}
