package com.cyririo.template.modules;

import java.util.List;

/** One group of smileys from the smiley asset file. */
public class SmileyGroupBean {

	private List<SmileyBean> smiley;

	public void setSmiley(List<SmileyBean> smiley) {
		this.smiley = smiley;
	}

	public List<SmileyBean> getSmiley() {
		return smiley;
	}

	/** One smiley: server image url, text code and asset path of its GIF. */
	public class SmileyBean {

		private String url;

		private String code;

		private String local;

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public void setLocal(String local) {
			this.local = local;
		}

		public String getLocal() {
			return local;
		}
	}
}
