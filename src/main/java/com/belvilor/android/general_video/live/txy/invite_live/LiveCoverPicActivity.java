/*
 * Shows the anchor's posters in a grid so one can be picked as the live cover, and in edit mode
 * lets selected posters be deleted on the server. invoke packs the poster list and current cover
 * path into the intent, and onCreate reads them back and builds an adapter over mPosters. The edit
 * toggle, a back press in edit mode and a delete success each clear mSelected and call
 * updataSelectStatus, which resets the button labels and redraws the grid. A tap outside edit mode
 * returns the tapped poster's url and the list as the result and finishes.
 */
package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.model.Poster;
import com.belvilor.android.general_video.live.txy.invite_live.task.DeletePostesTask;
import com.belvilor.android.general_video.live.txy.view.LiveCoverView;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 直播封面: 主播的海报库, 点一张作为封面; 编辑时选中海报删除 (默认海报与正在用的封面不能删)
 */
public class LiveCoverPicActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		DeletePostesTask.DeletePostersListener {

	/**
	 * Request code that invoke passes to startActivityForResult.
	 */
	public static final int REQUEST_COVER = 141;
	public static final String EXTRA_POSTERS = "extra_posters";
	public static final String EXTRA_COVER = "extra_cover";

	/**
	 * While true, grid taps do not return a cover and the delete button is visible.
	 */
	public boolean isEditMode;
	private ArrayList<Poster> mPosters;
	private String mCoverPath;
	/**
	 * Posters chosen for deletion; as a HashSet, membership rests on Poster's equals and hashCode,
	 * and the removeAll after a successful delete uses the same equality.
	 */
	private final Set<Poster> mSelected = new HashSet<Poster>();
	private BaseAdapter mAdapter;
	private TextView mEditTv;
	private TextView mDeleteTv;

	/**
	 * Starts the picker for a result; the result intent carries the cover url under EXTRA_COVER
	 * and the poster list under EXTRA_POSTERS.
	 */
	public static void invoke(Activity activity, ArrayList<Poster> posters, String coverPath) {
		Intent intent = new Intent(activity, LiveCoverPicActivity.class);
		intent.putExtra(EXTRA_POSTERS, posters);
		intent.putExtra(EXTRA_COVER, coverPath);
		activity.startActivityForResult(intent, REQUEST_COVER);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_cover_pic_activity);
		// A missing extra becomes an empty list, so getCount and removeAll never see null.
		mPosters = (ArrayList<Poster>) getIntent().getSerializableExtra(EXTRA_POSTERS);
		if (mPosters == null) {
			mPosters = new ArrayList<Poster>();
		}
		mCoverPath = getIntent().getStringExtra(EXTRA_COVER);
		mEditTv = (TextView) findViewById(R.id.tv_cover_edit);
		mDeleteTv = (TextView) findViewById(R.id.tv_cover_delete);
		GridView gridView = (GridView) findViewById(R.id.gv_covers);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPosters.size();
			}

			@Override
			public Object getItem(int position) {
				return mPosters.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LiveCoverView coverView;
				if (convertView == null) {
					// Inflated without a parent; the LiveCoverView holder is kept as the tag and
					// reused when the grid recycles the cell.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.live_cover_item_view, null);
					coverView = new LiveCoverView(mContext);
					coverView.initView(convertView);
					convertView.setTag(coverView);
				} else {
					coverView = (LiveCoverView) convertView.getTag();
				}
				coverView.setCoverView(mPosters.get(position));
				return convertView;
			}
		};
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		mEditTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching mode in either direction drops the selection, so the delete count
				// starts from zero each time.
				isEditMode = !isEditMode;
				mSelected.clear();
				updataSelectStatus();
			}
		});
		mDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelected.isEmpty()) {
					CommonUtil.showToast("请选择要删除的封面图");
					return;
				}
				// Sends a copy of the selection, so later changes to mSelected do not alter the
				// request; the outcome arrives through onDeletePostersSuccess or
				// onDeletePostersFail.
				new DeletePostesTask(mContext, new ArrayList<Poster>(mSelected), LiveCoverPicActivity.this)
						.start(Request.Method.POST, ResultInfoContent.class);
			}
		});
		// Sets the initial labels; edit mode starts off, so the delete button starts hidden.
		updataSelectStatus();
	}

	/** 编辑中的返回如 完成: 先退出编辑 */
	@Override
	public void onBackPressed() {
		if (isEditMode) {
			isEditMode = false;
			mSelected.clear();
			updataSelectStatus();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Returns the live set, not a copy, so changing it changes what will be deleted.
	 */
	public Set<Poster> getVideoSet() {
		return mSelected;
	}

	public String getCoverPath() {
		return mCoverPath;
	}

	public void updataSelectStatus() {
		mEditTv.setText(isEditMode ? "完成" : "编辑");
		mDeleteTv.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		mDeleteTv.setText("删除(" + mSelected.size() + ")");
		// Redraws every cell, since the mode or selection shown for each item may have changed.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEditMode) {
			return;
		}
		Intent data = new Intent();
		// Returns the tapped poster's url as the new cover, plus the current list so deletions
		// made here reach the caller.
		data.putExtra(EXTRA_COVER, mPosters.get(position).url);
		data.putExtra(EXTRA_POSTERS, mPosters);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onDeletePostersSuccess() {
		// Removes the deleted posters locally instead of reloading, then sets a result so that a
		// later back press still reports the shortened list with the cover path unchanged.
		mPosters.removeAll(mSelected);
		mSelected.clear();
		isEditMode = false;
		updataSelectStatus();
		CommonUtil.showToast(this, "删除成功", Toast.LENGTH_SHORT);
		Intent data = new Intent();
		data.putExtra(EXTRA_COVER, mCoverPath);
		data.putExtra(EXTRA_POSTERS, mPosters);
		setResult(RESULT_OK, data);
	}

	@Override
	public void onDeletePostersFail() {
		CommonUtil.showToast(this, "删除封面图失败，请稍后重试", Toast.LENGTH_SHORT);
	}

	@Override
	public String getRefer() {
		return "plive_cover";
	}
}
