/*
 * Describes one audio track: play and social counts, owner and album data, cover images, several
 * play and download addresses with their sizes, and status codes. Each field has a plain setter
 * and getter. Numbers use primitive types, so a bean that was never filled reports 0, 0.0 or false
 * rather than null, while string fields start as null. It implements Serializable and has no other
 * behaviour.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class MusicTestBean implements Serializable {
	/**
	 * createdAt is a long, and no unit is fixed here, so callers must know which unit the source
	 * used.
	 */
	private long createdAt;
	private int likes;
	private int shares;
	private long orderNum;
	private String title;

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	/**
	 * getNickname and setNickname sit above the nickname field, which is declared further down.
	 * Java lets members appear in any order, so this placement changes nothing.
	 */
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	private String nickname;
	private String albumTitle;
	private String smallLogo;
	private long uid;
	private String coverSmall;
	private String coverMiddle;
	private String coverLarge;
	/**
	 * Widths differ by field. playtimes, uid, trackId, albumId and both download sizes are long.
	 * likes, shares, comments and the status codes are int, capped at 2147483647.
	 */
	private long playtimes;
	private int comments;
	private long downloadAacSize;
	/**
	 * duration is the only double, so a fractional length is kept as given, and no unit is imposed
	 * here.
	 */
	private double duration;
	private int processState;
	private long trackId;
	/**
	 * Four play addresses and two download addresses are stored side by side. The class never
	 * chooses between them, so a caller picks the variant it needs and checks it for null.
	 */
	private String playUrl64;
	private String playPathAacv164;
	private String playPathAacv224;
	private String playUrl32;
	private String downloadUrl;
	private String downloadAacUrl;
	private long albumId;
	private long downloadSize;
	/**
	 * Because the accessors are named getIsPublic and setIsPublic, JavaBeans introspection sees a
	 * property called isPublic rather than public.
	 */
	private boolean isPublic;
	private int status;
	private int opType;

	public int getUserSource() {
		return userSource;
	}

	public void setUserSource(int userSource) {
		this.userSource = userSource;
	}

	/**
	 * userSource, like nickname, is declared below its accessors and reads 0 until set.
	 */
	private int userSource;

	private String albumImage;

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public int getShares() {
		return shares;
	}

	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
	}

	public long getOrderNum() {
		return orderNum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public String getSmallLogo() {
		return smallLogo;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}

	public void setCoverSmall(String coverSmall) {
		this.coverSmall = coverSmall;
	}

	public String getCoverSmall() {
		return coverSmall;
	}

	public void setCoverMiddle(String coverMiddle) {
		this.coverMiddle = coverMiddle;
	}

	public String getCoverMiddle() {
		return coverMiddle;
	}

	public void setCoverLarge(String coverLarge) {
		this.coverLarge = coverLarge;
	}

	public String getCoverLarge() {
		return coverLarge;
	}

	public void setPlaytimes(long playtimes) {
		this.playtimes = playtimes;
	}

	public long getPlaytimes() {
		return playtimes;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getComments() {
		return comments;
	}

	public void setDownloadAacSize(long downloadAacSize) {
		this.downloadAacSize = downloadAacSize;
	}

	public long getDownloadAacSize() {
		return downloadAacSize;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getDuration() {
		return duration;
	}

	public void setProcessState(int processState) {
		this.processState = processState;
	}

	public int getProcessState() {
		return processState;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setPlayUrl64(String playUrl64) {
		this.playUrl64 = playUrl64;
	}

	public String getPlayUrl64() {
		return playUrl64;
	}

	public void setPlayPathAacv164(String playPathAacv164) {
		this.playPathAacv164 = playPathAacv164;
	}

	public String getPlayPathAacv164() {
		return playPathAacv164;
	}

	public void setPlayPathAacv224(String playPathAacv224) {
		this.playPathAacv224 = playPathAacv224;
	}

	public String getPlayPathAacv224() {
		return playPathAacv224;
	}

	public void setPlayUrl32(String playUrl32) {
		this.playUrl32 = playUrl32;
	}

	public String getPlayUrl32() {
		return playUrl32;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadAacUrl(String downloadAacUrl) {
		this.downloadAacUrl = downloadAacUrl;
	}

	public String getDownloadAacUrl() {
		return downloadAacUrl;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean getIsPublic() {
		return isPublic;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public int getOpType() {
		return opType;
	}

	public void setAlbumImage(String albumImage) {
		this.albumImage = albumImage;
	}

	public String getAlbumImage() {
		return albumImage;
	}

}
