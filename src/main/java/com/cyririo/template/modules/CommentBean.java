/*
 * Holds one comment as plain serializable fields, plus a list of posting users and a list of peer
 * evaluations, both typed by inner classes that are not static. Callers fill it through setters
 * and read it back through getters, and no method checks or derives anything. Unset int fields
 * therefore read as 0 and unset object fields as null.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
    private String comid;
    private String parentid;//父id
    private int replyid; //回复楼层id
    private String sourceid;  //资源id （视频评论id为vid) (攻略专区跟话题为tid)
    private String content; //评论内容
    /**
     * The like, bury and total counts are strings, so callers must parse them and handle null.
     * replyid and peerevalsum are ints instead and read 0 when never set.
     */
    private String likesum;   //顶次数;
    private String burysum; //踩次数;
    private String comcount;//评论总数;
    private int peerevalsum;//点评总数;
    private List<User> user; //评论用户数组
    private String addtime; //评论时间戳
    private List<PeerEval> peereval;//点评

    public void setComid(String comid) {
        this.comid = comid;

    }

    public String getComid() {
        return comid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setReplyid(int replyid) {
        this.replyid = replyid;
    }

    public int getReplyid() {
        return replyid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setPeerevalsum(int peerevalsum) {
        this.peerevalsum = peerevalsum;
    }

    public int getPeerevalsum() {
        return peerevalsum;
    }

    /**
     * The setter keeps the caller's list reference as given, so later changes to that list show
     * through getUser.
     */
    public void setUser(List<User> user) {
        this.user = user;
    }

    public List<User> getUser() {
        return user;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setPeereval(List<PeerEval> peereval) {
        this.peereval = peereval;
    }

    public List<PeerEval> getPeereval() {
        return peereval;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getLikesum() {
        return likesum;
    }

    public void setLikesum(String likesum) {
        this.likesum = likesum;
    }

    public String getBurysum() {
        return burysum;
    }

    public void setBurysum(String burysum) {
        this.burysum = burysum;
    }

    public String getComcount() {
        return comcount;
    }

    public void setComcount(String comcount) {
        this.comcount = comcount;
    }



    /**
     * As a non-static inner class, a PeerEval can only be created from an existing CommentBean, as
     * in comment.new PeerEval(). It keeps a reference to that outer object.
     */
    public class PeerEval implements Serializable {
    }

    /**
     * Also non-static, so each User is tied to the CommentBean it was created from. Serializing a
     * User writes that enclosing comment along with it.
     */
    public class User implements Serializable {
        private String name;
        private String headurl;//用户头像地址
        private String userid;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setHeadurl(String headurl) {
            this.headurl = headurl;
        }

        public String getHeadurl() {
            return headurl;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUserid() {
            return userid;
        }


    }
}
