/*
 * A Serializable plain bean of three strings with no checks. PetsBean and StoryRelation hold it,
 * and being Serializable lets a PetsBean carry its stories when it is serialized.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/** One story of a chapter: id, title and thread. */
public class StoryMainSubBean implements Serializable {

	private String id;

	private String title;

	private String thread;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getThread() {
		return thread;
	}
}
