package com.cyririo.template.modules;

/** The previous, next and current story (id, title, thread) around a story detail; a missing neighbour is null. */
public class StoryRelation {

	private StoryMainSubBean pre;

	private StoryMainSubBean next;

	private StoryMainSubBean current;

	public void setPre(StoryMainSubBean pre) {
		this.pre = pre;
	}

	public StoryMainSubBean getPre() {
		return pre;
	}

	public void setNext(StoryMainSubBean next) {
		this.next = next;
	}

	public StoryMainSubBean getNext() {
		return next;
	}

	public void setCurrent(StoryMainSubBean current) {
		this.current = current;
	}

	public StoryMainSubBean getCurrent() {
		return current;
	}
}
