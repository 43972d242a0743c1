/*
 * Groups a list of PetsBean entries with a grade label, an image, a story image, a flag for
 * showing the grade and a last position index. All of these are reached through plain getters and
 * setters.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

public class PetsMainBean implements Serializable {

	private boolean showGrade=false;

	private String grade;

	private String img;

	private List<PetsBean> list;

	private String story_img;

	/**
	 * Starts at 0 and changes only through setLastPostion. Nothing here checks it against the size
	 * of list.
	 */
	private int lastPostion=0;

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return this.grade;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return this.img;
	}

	public String getStory_img() {
		return story_img;
	}

	public void setStory_img(String story_img) {
		this.story_img = story_img;
	}

	public boolean isShowGrade() {
		return showGrade;
	}

	public void setShowGrade(boolean showGrade) {
		this.showGrade = showGrade;
	}

	public void setList(List<PetsBean> list) {
		this.list = list;
	}

	public List<PetsBean> getList() {
		return this.list;
	}

	public int getLastPostion() {
		return lastPostion;
	}

	public void setLastPostion(int lastPostion) {
		this.lastPostion = lastPostion;
	}
}
