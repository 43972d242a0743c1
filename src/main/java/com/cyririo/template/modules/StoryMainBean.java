package com.cyririo.template.modules;

import java.util.List;

/**
 * One story chapter: image, name, title, owner and its stories. showMore starts false (list
 * collapsed) and showOrder starts true (list in the given order), matching StorySubAdapter.
 */
public class StoryMainBean {

	private String image;

	private String name;

	private String title;

	private String owner;

	private List<StoryMainSubBean> list;

	private boolean showMore=false;

	private boolean showOrder=true;

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setList(List<StoryMainSubBean> list) {
		this.list = list;
	}

	public List<StoryMainSubBean> getList() {
		return list;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public boolean isShowMore() {
		return showMore;
	}

	public void setShowOrder(boolean showOrder) {
		this.showOrder = showOrder;
	}

	public boolean isShowOrder() {
		return showOrder;
	}
}
