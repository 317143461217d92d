/*
 * Holds an article's data as read from server JSON, with every field marked @Expose for Gson. The
 * class is Serializable so a whole article can travel in an intent.
 */
package com.belvilor.android.general_video.article.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 图文: 列表卡片和详情页共用, 详情页通过 intent 传递.
 */
public class Article implements Serializable {

    /**
     * A fixed id keeps serialized copies readable while the class changes in compatible ways.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    public String articleId;
    @Expose
    public String title;
    @Expose
    public String author;
    /** 正文 html */
    @Expose
    public String content;
    @Expose
    public long createTime;
    @Expose
    public long watchCount;
    @Expose
    public int commentCount;
    @Expose
    public int upvoteNum;
    @Expose
    public boolean isUpvoted;
    @Expose
    public boolean isFav;
    @Expose
    public String ctag;
    @Expose
    public List<String> topicids;
    /** 列表卡片上的配图 */
    @Expose
    public List<String> images;
}
