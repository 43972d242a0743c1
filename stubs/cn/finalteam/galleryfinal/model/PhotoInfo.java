/*
 * Stand-in for GalleryFinal's (cn.finalteam.galleryfinal, not served) model.PhotoInfo, written from
 * its callers: a photo that the gallery or the camera hands back, or that a caller hands the gallery
 * as already chosen. Only the members the app calls.
 */
package cn.finalteam.galleryfinal.model;

/** A photo file: its path, its id in the gallery, and its size in pixels. */
public class PhotoInfo {

	private String photoPath;
	private int photoId;
	private int width;
	private int height;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
