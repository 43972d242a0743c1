/*
 * Stand-in for GalleryFinal's (cn.finalteam.galleryfinal, not served) FunctionConfig, written from
 * its callers: the options of one opening of the gallery or the camera. The stand-in has no
 * editing, cropping, rotating or preview screens, so those options are taken and change nothing;
 * the multi-select size and the photos already chosen are used by GalleryFinal.openGalleryMuti.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {

	final int mutiSelectMaxSize;
	final List<PhotoInfo> selected;

	private FunctionConfig(Builder builder) {
		mutiSelectMaxSize = builder.mutiSelectMaxSize;
		selected = builder.selected;
	}

	public static class Builder {

		private int mutiSelectMaxSize = 9;
		private List<PhotoInfo> selected = new ArrayList<PhotoInfo>();

		public Builder setEnableEdit(boolean enable) {
			return this;
		}

		public Builder setEnableCrop(boolean enable) {
			return this;
		}

		public Builder setEnableRotate(boolean enable) {
			return this;
		}

		public Builder setEnableCamera(boolean enable) {
			return this;
		}

		public Builder setCropSquare(boolean square) {
			return this;
		}

		public Builder setCropWidth(int width) {
			return this;
		}

		public Builder setCropHeight(int height) {
			return this;
		}

		public Builder setForceCrop(boolean force) {
			return this;
		}

		public Builder setForceCropEdit(boolean force) {
			return this;
		}

		public Builder setEnablePreview(boolean enable) {
			return this;
		}

		/** At most this many photos are handed back by openGalleryMuti. */
		public Builder setMutiSelectMaxSize(int size) {
			mutiSelectMaxSize = size;
			return this;
		}

		/** Photos shown as already chosen: openGalleryMuti keeps them in its answer. */
		public Builder setSelected(List<PhotoInfo> photos) {
			selected = new ArrayList<PhotoInfo>(photos);
			return this;
		}

		public FunctionConfig build() {
			return new FunctionConfig(this);
		}
	}
}
