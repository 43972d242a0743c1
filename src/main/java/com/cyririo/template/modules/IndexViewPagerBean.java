/*
 * A plain mutable holder for one banner's five strings, each read and written only through its own
 * getter and setter with no checks, so any field that was never set reads null.
 */
package com.cyririo.template.modules;

/** One home page banner: link, title, image, type and param. */
public class IndexViewPagerBean {

	private String link;

	private String title;

	private String image;

	private String type;

	private String param;

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getParam() {
		return param;
	}
}
