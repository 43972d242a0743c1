/*
 * Carries one picked photo as a plain bean of two path strings and three ints, stored and returned
 * as given with no checks.
 */
package com.cyririo.template.modules;

/** One picked photo: its saved copy path, original gallery path, gallery id and size. */
public class PhotoInfoBean {

	private String photoPath;

	private String originPhotoPath;

	/**
	 * An int, so it reads 0 when never set, and nothing here tells an unset id from a real 0.
	 */
	private int photoId;

	/**
	 * Width and height also read 0 until they are set.
	 */
	private int width;

	private int height;

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setOriginPhotoPath(String originPhotoPath) {
		this.originPhotoPath = originPhotoPath;
	}

	public String getOriginPhotoPath() {
		return originPhotoPath;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
