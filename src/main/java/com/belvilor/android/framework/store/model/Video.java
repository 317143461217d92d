package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频. The video tables (HisVideo, KeepVideo, OfflineVideo...) hold one row per wid; id is the row key.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public long id;
	@Expose
	@DatabaseField(index = true)
	public String wid;
	@Expose
	@DatabaseField
	public String title;
	@Expose
	@DatabaseField
	public long duration;
	@Expose
	@DatabaseField
	public String imgUrl;
	@Expose
	@DatabaseField
	public String bigImgUrl;
	@Expose
	@DatabaseField
	public String cid;
	@Expose
	@DatabaseField
	public String createTime;
	@Expose
	@DatabaseField
	public long updateTime;
	@Expose
	@DatabaseField
	public long msec;
	@Expose
	@DatabaseField
	public String ctag;
	@Expose
	@DatabaseField
	public String playlist;
	@Expose
	@DatabaseField
	public int sourceType;
	@Expose
	@DatabaseField
	public int watchCount;
	@Expose
	@DatabaseField
	public int favCount;
	@Expose
	@DatabaseField
	public int upvoteNum;
	@Expose
	@DatabaseField
	public String videoSize;
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<PlayUrl> urls;
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<Topic> topics;
	@Expose
	public boolean saved;
	@Expose
	@DatabaseField
	public boolean loop;
	@Expose
	@DatabaseField
	public boolean slow;
	public String adUrl;
	public long sequenceId;

	public Video() {
	}

	/**
	 * Copies every field of the given video, for the kinds made from it (new HisVideo(video)).
	 */
	public Video(Video video) {
		for (Field field : Video.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					field.set(this, field.get(video));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public Topic getTopic() {
		if (topics == null || topics.isEmpty()) {
			// the page's topics are kept in TopicDao (Keeper.saveTopic); the video names its topic by cid
			return StringUtil.isNull(cid) ? null : DaoManager.getDao(TopicDao.class).load(cid);
		}
		return topics.get(0);
	}

	public List<PlayUrl> getUrls() {
		return urls;
	}

	public String getPlayUrls() {
		return new Gson().toJson(urls);
	}

	public void setPlayUrls(String playUrls) {
		urls = new Gson().fromJson(playUrls, new TypeToken<ArrayList<PlayUrl>>() {}.getType());
	}

	/** One video per wid, as its pages compare them (the play page's favour receiver, the batch lists). */
	@Override
	public boolean equals(Object o) {
		return this == o || (wid != null && o instanceof Video && wid.equals(((Video) o).wid));
	}

	@Override
	public int hashCode() {
		return wid == null ? super.hashCode() : wid.hashCode();
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
