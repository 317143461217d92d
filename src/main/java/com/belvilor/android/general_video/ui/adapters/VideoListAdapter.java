package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑的本地视频列表: in edit mode a tap selects or unselects a row; the page hears each change
 * through OnSelectDeleteListener and deletes the selection through deleteSelected().
 */
public abstract class VideoListAdapter<T extends Video> extends AbsListAdapter<T> {

	public interface OnSelectDeleteListener {
		void select();
	}

	private boolean mEditModel;
	protected final List<T> mSelected = new ArrayList<T>();
	private OnSelectDeleteListener mListener;

	public VideoListAdapter(Context context) {
		super(context);
	}

	/** 删除一个视频的本地文件和记录 */
	protected abstract void deleteVideo(T video);

	public void setOnSelectDeleteListener(OnSelectDeleteListener listener) {
		mListener = listener;
	}

	public boolean getEditModel() {
		return mEditModel;
	}

	public void setEditModel(boolean editModel) {
		mEditModel = editModel;
		mSelected.clear();
		notifyDataSetChanged();
	}

	/** a new list (the page's search) keeps selected only the rows that it shows: 删除 takes what is seen */
	@Override
	public void setList(List<T> list) {
		super.setList(list);
		if (mSelected.retainAll(list == null ? new ArrayList<T>() : list) && mListener != null) {
			mListener.select();
		}
	}

	public List<T> getSelected() {
		return mSelected;
	}

	public void toggleSelect(T video) {
		if (!mSelected.remove(video)) {
			mSelected.add(video);
		}
		notifyDataSetChanged();
		if (mListener != null) {
			mListener.select();
		}
	}

	/** 全选, or none when every row is already selected */
	public void selectAll() {
		boolean all = mSelected.size() == getCount();
		mSelected.clear();
		if (!all) {
			mSelected.addAll(getList());
		}
		notifyDataSetChanged();
		if (mListener != null) {
			mListener.select();
		}
	}

	public void deleteSelected() {
		for (T video : mSelected) {
			deleteVideo(video);
			getList().remove(video);
		}
		mSelected.clear();
		notifyDataSetChanged();
		if (mListener != null) {
			mListener.select();
		}
	}

	public void releaseHandler() {
	}
}
