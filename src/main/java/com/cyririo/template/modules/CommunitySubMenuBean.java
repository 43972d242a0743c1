/*
 * One submenu entry with a getter and setter per field. It implements Serializable so a whole
 * entry can go into an Intent extra or a Bundle. All values are strings, stored exactly as set.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/** One submenu entry: name, image, link, link type ("link" or "forum") and toolbar flag. */
public class CommunitySubMenuBean implements Serializable {

	private String name;

	private String image;

	private String link;

	private String type;

	/**
	 * navihide is passed on as SysWebViewActivity's toolbar extra.
	 */
	private String navihide;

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

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setNavihide(String navihide) {
		this.navihide = navihide;
	}

	public String getNavihide() {
		return navihide;
	}
}
