/*
 * Carries one forum topic's summary: ids, title and short text, author details, post and reply
 * times, counters, flags and image addresses. Each field is set and read through a matching setter
 * and getter with no checks. toString prints all fields in declaration order. Unlike the other
 * beans in this package, it does not implement Serializable.
 */
package com.cyririo.template.modules;

/**
 * Topic summary in which every field is a string, including counters such as views, replies,
 * recommend_add and recommend_sub, and yes/no markers such as displayorder, digest, attachment and
 * device. Callers must parse these and handle null.
 */
public class CommunityInfoBean{
	/**
	 * tid and fid are separate string ids. Nothing here ties fid to forumname, so only the code
	 * that fills the bean keeps the two consistent.
	 */
	private String tid;
	private String fid;
	private String subject;//标题
	private String message;//简述
	private String timage;//网址话题缩略图地址
	private String author;//作者
	private String authorid;//作者id
	private String authoravatar;//作者头像地址
	/**
	 * dateline and lastpost are stored as raw strings with no format imposed here, so any
	 * conversion to a time happens outside this class.
	 */
	private String dateline;//发帖时间
	private String lastpost;//回帖时间
	private String lastposter;//回帖人
	private String views;//阅读量
	private String replies;//回帖量
	private String recommend_add;//顶数量
	private String recommend_sub;//踩数量
	private String forumname;//板块名称
	private String displayorder;//是否置顶
	private String typeid;//分类id
	private String digest;//是否加精
	/**
	 * urls is one string, and nothing here splits it into separate addresses.
	 */
	private String urls;//轮播图地址
	private String attachment; //是否附件
	private String device;//是否安卓专属
	/**
	 * Setters store values exactly as given, including null or empty strings, and getters return
	 * them unchanged. No field has a default other than null.
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTid() {
		return tid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFid() {
		return fid;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSubject() {
		return subject;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setTimage(String timage) {
		this.timage = timage;
	}
	public String getTimage() {
		return timage;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}
	public String getAuthorid() {
		return authorid;
	}
	public void setAuthoravatar(String authoravatar) {
		this.authoravatar = authoravatar;
	}
	public String getAuthoravatar() {
		return authoravatar;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getDateline() {
		return dateline;
	}
	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}
	public String getLastpost() {
		return lastpost;
	}
	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}
	public String getLastposter() {
		return lastposter;
	}
	public void setViews(String views) {
		this.views = views;
	}
	public String getViews() {
		return views;
	}
	public void setReplies(String replies) {
		this.replies = replies;
	}
	public String getReplies() {
		return replies;
	}
	public void setRecommend_add(String recommend_add) {
		this.recommend_add = recommend_add;
	}
	public String getRecommend_add() {
		return recommend_add;
	}
	public void setRecommend_sub(String recommend_sub) {
		this.recommend_sub = recommend_sub;
	}
	public String getRecommend_sub() {
		return recommend_sub;
	}
	public void setForumname(String forumname) {
		this.forumname = forumname;
	}
	public String getForumname() {
		return forumname;
	}
	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}
	public String getDisplayorder() {
		return displayorder;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public String getTypeid() {
		return typeid;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getDigest() {
		return digest;
	}
	public void setUrls(String urls) {
		this.urls = urls;
	}
	public String getUrls() {
		return urls;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getAttachment() {
		return attachment;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getDevice() {
		return device;
	}
	/**
	 * Builds one line with each field wrapped in single quotes. A null field prints as the text
	 * null, so a null tid gives tid='null', which looks the same as the string "null". Quotes
	 * inside values are not escaped.
	 */
	@Override
	public String toString() {
		return "CommunityInfoBean{" +
				"tid='" + tid + '\'' +
				", fid='" + fid + '\'' +
				", subject='" + subject + '\'' +
				", message='" + message + '\'' +
				", timage='" + timage + '\'' +
				", author='" + author + '\'' +
				", authorid='" + authorid + '\'' +
				", authoravatar='" + authoravatar + '\'' +
				", dateline='" + dateline + '\'' +
				", lastpost='" + lastpost + '\'' +
				", lastposter='" + lastposter + '\'' +
				", views='" + views + '\'' +
				", replies='" + replies + '\'' +
				", recommend_add='" + recommend_add + '\'' +
				", recommend_sub='" + recommend_sub + '\'' +
				", forumname='" + forumname + '\'' +
				", displayorder='" + displayorder + '\'' +
				", typeid='" + typeid + '\'' +
				", digest='" + digest + '\'' +
				", urls='" + urls + '\'' +
				", attachment='" + attachment + '\'' +
				", device='" + device + '\'' +
				'}';
	}
}
