package com.cyririo.template.modules;

import java.util.List;

/** One guide post: its url, title, custom_fields and full-size thumbnail. */
public class GuideBean {

	private String url;

	private String title;

	private CustomFields custom_fields;

	private ThumbnailImages thumbnail_images;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCustom_fields(CustomFields custom_fields) {
		this.custom_fields = custom_fields;
	}

	public CustomFields getCustom_fields() {
		return custom_fields;
	}

	public void setThumbnail_images(ThumbnailImages thumbnail_images) {
		this.thumbnail_images = thumbnail_images;
	}

	public ThumbnailImages getThumbnail_images() {
		return thumbnail_images;
	}

	/** The post's custom_fields object: story thread titles and keep entries. */
	public static class CustomFields {

		private List<String> story_thread_title;

		private List<String> keep;

		public void setStory_thread_title(List<String> story_thread_title) {
			this.story_thread_title = story_thread_title;
		}

		public List<String> getStory_thread_title() {
			return story_thread_title;
		}

		public void setKeep(List<String> keep) {
			this.keep = keep;
		}

		public List<String> getKeep() {
			return keep;
		}
	}

	/** The post's thumbnail_images object; only the full size is read. */
	public static class ThumbnailImages {

		private Full full;

		public void setFull(Full full) {
			this.full = full;
		}

		public Full getFull() {
			return full;
		}
	}

	/** The full-size thumbnail image. */
	public static class Full {

		private String url;

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
