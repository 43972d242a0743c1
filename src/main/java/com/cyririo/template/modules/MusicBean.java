/*
 * Holds one album as a plain bean, with its tracks as a list of the nested static Musiclist type.
 * Both the album and each track mix strings that are stored as given with flags and an index that
 * keep Java's defaults (false and 0) until the app sets them.
 */
package com.cyririo.template.modules;

import java.util.List;

/** One music album: cover, tint info ("r,g,b"), its tracks and a local expanded flag. */
public class MusicBean {

	private String cover;

	private String info;

	/**
	 * The same list object is stored and handed back, so a change made through getMusiclist shows
	 * in the album.
	 */
	private List<Musiclist> musiclist;

	/**
	 * Starts false, so each album begins with this flag off until setVisibility(true).
	 */
	private boolean visibility;

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCover() {
		return cover;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setMusiclist(List<Musiclist> musiclist) {
		this.musiclist = musiclist;
	}

	public List<Musiclist> getMusiclist() {
		return musiclist;
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	public boolean isVisibility() {
		return visibility;
	}

	/** One track: id, name, author, url, plus its album index and playing flag set locally. */
	public static class Musiclist {

		private String id;

		private String name;

		private String author;

		private String url;

		/**
		 * A plain int, so a track whose index was never set reads 0, the first album.
		 */
		private int parentindex;

		private boolean isplaying;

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

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getAuthor() {
			return author;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setParentindex(int parentindex) {
			this.parentindex = parentindex;
		}

		public int getParentindex() {
			return parentindex;
		}

		public void setIsplaying(boolean isplaying) {
			this.isplaying = isplaying;
		}

		/**
		 * The getter is named isplaying(), after the field, not isIsplaying().
		 */
		public boolean isplaying() {
			return isplaying;
		}
	}
}
