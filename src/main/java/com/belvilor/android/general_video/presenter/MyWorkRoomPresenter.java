/*
 * Adapts MyWorkSnapPresenter to an Object-typed list for the works entry. Each load copies its own
 * load type into the inner presenter and forwards the inner callbacks unchanged. The snap total is
 * read from the inner presenter's first-page answer.
 */
package com.belvilor.android.general_video.presenter;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.content.CardContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品入口 (HorizontalVideosView) 的我的作品: MyWorkSnapPresenter 取的我的快拍, 和它们的总数。
 */
public class MyWorkRoomPresenter extends BasePresenter<Object> {

	private final MyWorkSnapPresenter mSnapPresenter = new MyWorkSnapPresenter();

	@Override
	protected void getData() {
		// The inner presenter pages by its own mLoadType, so it is copied in before each load, or
		// a refresh would continue from the old offset.
		mSnapPresenter.mLoadType = mLoadType;
		mSnapPresenter.getData(new PresenterListener<CardContent.Card>() {

			@Override
			public void onProvideVideos(List<CardContent.Card> cards, boolean showRefresh) {
				// The cards are copied into a new list because a List<Card> cannot be passed where
				// a List<Object> is expected.
				mListener.onProvideVideos(new ArrayList<Object>(cards), showRefresh);
			}

			@Override
			public void onProvideTopics(List<Topic> topics) {
				mListener.onProvideTopics(topics);
			}

			@Override
			public void onEmpty() {
				mListener.onEmpty();
			}
		}, mRefer);
	}

	/**
	 * Returns 0 until the inner presenter has received an answer.
	 */
	public int getTotalSnaps() {
		CardContent content = mSnapPresenter.getHeaderContent();
		return content == null ? 0 : content.totalNum;
	}
}
