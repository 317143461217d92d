/*
 * Base for RecyclerView holders: the constructor stores the context and calls the subclass's
 * initView with the row view. Whole-row clicks go to an OnItemClickListener with the adapter
 * position, but only once setOnItemClickListener has been given a non-null listener.
 */
package com.belvilor.android.general_video.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的行。构造时调用 initView 找到子视图; 设置了监听时整行的点击交给它。
 */
public abstract class AbsRecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

	protected Context mContext;
	private OnItemClickListener mOnItemClickListener;

	public AbsRecyclerViewHolder(Context context, View itemView) {
		super(itemView);
		mContext = context;
		// Runs inside the superclass constructor, before subclass field initializers; a subclass
		// field given an initializer would overwrite what initView set.
		initView(itemView);
	}

	protected abstract void initView(View view);

	/** 没有监听时, 整行留着自己的点击 (自己处理点击的卡片) */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		// Passing null later keeps this holder as the row's click listener, so row clicks are then
		// taken and ignored.
		if (listener != null) {
			itemView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
			// before the next layout.
			mOnItemClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
