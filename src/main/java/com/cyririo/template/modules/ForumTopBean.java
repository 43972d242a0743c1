package com.cyririo.template.modules;

/** One piece of a thread's first post: msgtype "0" is text, "1" is an image address in msg. */
public class ForumTopBean {

	private String msgtype;

	private String msg;

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
