package com.cyririo.template.modules;

/** The previous, next and current story around a story detail; a missing neighbour is null. */
public class StoryRelation {

	private Relation pre;

	private Relation next;

	private Relation current;

	public void setPre(Relation pre) {
		this.pre = pre;
	}

	public Relation getPre() {
		return pre;
	}

	public void setNext(Relation next) {
		this.next = next;
	}

	public Relation getNext() {
		return next;
	}

	public void setCurrent(Relation current) {
		this.current = current;
	}

	public Relation getCurrent() {
		return current;
	}

	/** One story of the relation: id, title and thread. */
	public static class Relation {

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
}
