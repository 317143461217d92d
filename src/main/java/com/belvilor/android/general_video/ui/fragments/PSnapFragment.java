package com.belvilor.android.general_video.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.store.model.Anchor;

/**
 * 趣点列表: type 0 关注的人的, 1 热门, 2 与视频 identify 相关的, 4 看过的。
 */
public class PSnapFragment extends RecommSnapFragment {

	/** 按 type 取的 cid, 下标同 SnapAdapter 的 USER_ATTEND_SNAP ... PERSION_SNAP, 4 为历史 */
	private static final String[] TYPE_CIDS = {"follow", "recomm", "related", "person", "history"};

	public static final int TYPE_RELATED = 2;
	public static final int TYPE_USER = 3;

	/** TYPE_USER: key 为 Anchor, 取其快拍; TYPE_RELATED: key 为视频 wid */
	public static PSnapFragment newInstance(int type, Object key, String refer) {
		if (type == TYPE_USER) {
			PSnapFragment fragment = new PSnapFragment();
			Bundle args = getArgs(TYPE_CIDS[type], null, refer);
			args.putString("auid", key == null ? null : ((Anchor) key).uid);
			fragment.setArguments(args);
			return fragment;
		}
		return getInstance(type, (String) key, refer);
	}

	public static PSnapFragment getInstance(int type, String identify, String refer) {
		PSnapFragment fragment = new PSnapFragment();
		fragment.setArguments(getArgs(TYPE_CIDS[type], type == 2 ? identify : null, refer));
		return fragment;
	}
}
