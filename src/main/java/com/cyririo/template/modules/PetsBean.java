/*
 * Holds one pet as a Serializable bean. Its story list holds StoryMainSubBean elements, which are
 * Serializable too, so a pet and its stories can be written as one object as long as the list
 * object it holds is serializable.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

/** One pet: id, name, url, image, the stories joined to it and a local selected flag. */
public class PetsBean implements Serializable {

	private String id;
	private String name;

	private String url;

	private String image;

	/**
	 * Kept by reference: the list passed in is the one returned.
	 */
	private List<StoryMainSubBean> storyMainSubBeans;

	/**
	 * Starts false until setSelect(true).
	 */
	private boolean select;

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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setStoryMainSubBeans(List<StoryMainSubBean> storyMainSubBeans) {
		this.storyMainSubBeans = storyMainSubBeans;
	}

	public List<StoryMainSubBean> getStoryMainSubBeans() {
		return storyMainSubBeans;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelect() {
		return select;
	}
}
