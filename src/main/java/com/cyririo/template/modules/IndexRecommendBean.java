/*
 * Holds one recommended entry as a Serializable set of string fields, with a setter and getter per
 * field and no other logic. The fields cover two shapes of entry. One is a topic (tid, title,
 * author, counts, thumbnail). The other is a board (fid, forumname, threads, today's and
 * yesterday's posts). A caller reads whichever group the source filled and finds the rest null.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class IndexRecommendBean implements Serializable {
	/**
	 * Each count here, such as views, replies and recommend_add, is a string. Callers must parse
	 * it and handle null or non-numeric text.
	 */
	private String tid;//视频id
	private String title;    //视频标题
	private String views;    //点击数
	private String digest;    //精华标识
	private String replies;    //回复数
	private String dateline;    //发布时间
	private String author;    //作者姓名
	private String authorid;    //用户id
	private String pid;    //回复id
	private String tpic;    //缩略图地址
	private String authoravatar;    //用户头像
	private String recommend_add;  //点赞数
	private String message;//帖子内容简短描述

	/**
	 * hasimg is a string flag, not a boolean, so callers compare its text. The code gives it no
	 * default, so it is null until set.
	 */
	private String hasimg;//判断板块有无图片
	private String forumImgurl;//板块图片（中分辨率）
	private String urls; //帖子内容图片地址
	private String gameid;//游戏id
	/**
	 * threads, todayposts and yesterdayposts are board-level counts, also strings, kept alongside
	 * the topic fields in the same object.
	 */
	private String threads; //主题数
	private String fid;//板块id
	private String forumname;
	private String todayposts;//今日发布
	private String yesterdayposts;//昨日发布

	public void setForumname(String forumname) {
		this.forumname = forumname;
	}

	public String getForumname() {
		return forumname;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getThreads() {
		return threads;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getGameid() {
		return gameid;
	}

	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}

	public String getTodayposts() {
		return todayposts;
	}

	public void setYesterdayposts(String yesterdayposts) {
		this.yesterdayposts = yesterdayposts;
	}

	public String getYesterdayposts() {
		return yesterdayposts;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	public String getUrls() {
		return urls;
	}

	public void setForumImgurl(String forumImgurl) {
		this.forumImgurl = forumImgurl;
	}

	public String getForumImgurl() {
		return forumImgurl;
	}

	public void setHasimg(String hasimg) {
		this.hasimg = hasimg;
	}

	public String getHasimg() {
		return hasimg;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTid() {
		return tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getViews() {
		return views;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getDigest() {
		return digest;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getReplies() {
		return replies;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getDateline() {
		return dateline;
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

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPid() {
		return pid;
	}

	public void setTpic(String tpic) {
		this.tpic = tpic;
	}

	public String getTpic() {
		return tpic;
	}

	public void setAuthoravatar(String authoravatar) {
		this.authoravatar = authoravatar;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}


	public String getRecommend_add() {
		return recommend_add;
	}

	public void setRecommend_add(String recommend_add) {
		this.recommend_add = recommend_add;
	}

}
