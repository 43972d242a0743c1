package com.cyririo.template.modules;

/** One activity entry on the home page: picture, title and url. */
public class IndexHeaderBean {

	private String pic;

	private String title;

	private String url;

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
