package com.cyririo.template.modules;

/** One line of a story: speaker name, message, image and the side it is shown on. */
public class StoryContentBean {

	private String name;

	private String message;

	private String image;

	private boolean isleft;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setIsleft(boolean isleft) {
		this.isleft = isleft;
	}

	public boolean isleft() {
		return isleft;
	}
}
