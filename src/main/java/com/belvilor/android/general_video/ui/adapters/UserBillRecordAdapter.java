/*
 * Lists bill records and fills each row according to its billType through setValue. A tap shows
 * the record's clickShow text in a reused CommonDialog. A long press passes the record to the
 * OnDeleteRecordListener given at construction, which may be null. Row views are recycled through
 * a ViewHolder, so setValue resets every conditional view before it applies a type.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.BillRecord;
import com.belvilor.android.general_video.ui.widget.CommonDialog;

public class UserBillRecordAdapter extends AbsListAdapter<BillRecord> {

	/**
	 * Created on the first tap that has text to show, then reused for later records.
	 */
	private CommonDialog mDialog;
	private OnDeleteRecordListener mDeleteRecordListener;
	
	public UserBillRecordAdapter(Context context,OnDeleteRecordListener mDeleteRecordListener) {
		super(context);
		this.mDeleteRecordListener = mDeleteRecordListener;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_user_account, null);
			holder = new ViewHolder();
			holder.mActionNameTv = (TextView)view.findViewById(R.id.tv_action_name);
			holder.mFirstWealTv = (TextView)view.findViewById(R.id.tv_first_weal);
			holder.mActionCountTv = (TextView)view.findViewById(R.id.tv_action_count);
			holder.mActionStatusTv = (TextView)view.findViewById(R.id.tv_action_status);
			holder.mActionTimeTv = (TextView)view.findViewById(R.id.tv_action_time);
			holder.mActionMoneyDesTv = (TextView)view.findViewById(R.id.tv_action_money_des);
			holder.mActionMoneyCountTv = (TextView)view.findViewById(R.id.tv_action_money);
			holder.mActionMoneyRLayout = (RelativeLayout)view.findViewById(R.id.ll_action_money);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final BillRecord record = getList().get(pos);
		
		setValue(record, holder);
		
		// Listeners are set on each bind so they capture this row's current record, not the one a
		// recycled view last held.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRecordMsg(record);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mDeleteRecordListener != null) {
					mDeleteRecordListener.deleteRecord(record);
				}
				// Returning true consumes the long press, so the click listener does not
				// fire when the finger lifts.
				return true;
			}
		});
		
		return view;
	}
	
	class ViewHolder {
		TextView mFirstWealTv;
		TextView mActionNameTv;
		TextView mActionCountTv;
		TextView mActionStatusTv;
		TextView mActionTimeTv;
		TextView mActionMoneyDesTv;
		TextView mActionMoneyCountTv;
		RelativeLayout mActionMoneyRLayout;
	}
	
	public void setValue(BillRecord record,ViewHolder mHolder){
		if(record != null && mHolder != null){
			// Defaults first: the money block and first-weal text are hidden and the count is
			// shown. Each branch then turns on only what its type needs.
			mHolder.mActionMoneyRLayout.setVisibility(View.GONE);
			mHolder.mFirstWealTv.setVisibility(View.GONE);
			mHolder.mActionCountTv.setVisibility(View.VISIBLE);
			// For "cash", the money block shows billMoney divided by 100 as a double, so 1250
			// displays as 12.5.
			if("cash".equals(record.billType)){
				mHolder.mActionMoneyRLayout.setVisibility(View.VISIBLE);
				mHolder.mActionNameTv.setText("申请提现收益蛙钻");
				mHolder.mActionStatusTv.setText(record.billStatus);
				mHolder.mActionMoneyDesTv.setText("到账金额（元）");
				mHolder.mActionMoneyCountTv.setText(String.valueOf((double)record.billMoney/100));
			}else if("income".equals(record.billType)){
				mHolder.mActionNameTv.setText(StringUtil.isNull(record.incomeType)?"":record.incomeType);
				mHolder.mActionStatusTv.setText(StringUtil.isNull(record.incomeName)?"":record.incomeName);
			} else {
				mHolder.mActionCountTv.setVisibility(View.GONE);
				mHolder.mFirstWealTv.setVisibility(View.VISIBLE);
				mHolder.mActionNameTv.setText(StringUtil.isNull(record.incomeType)?"":record.incomeType);
				mHolder.mFirstWealTv.setText(StringUtil.isNull(record.sales)?"":record.sales);
				mHolder.mActionStatusTv.setText(StringUtil.isNull(record.showInfo)?"":record.showInfo);
			}
			// Set for every type, even when the count view is hidden; billCount 3 and saleCount 2
			// show 5.
			mHolder.mActionCountTv.setText(String.valueOf(record.billCount + record.saleCount));
			// A billTime of zero or less leaves the time blank.
			mHolder.mActionTimeTv.setText(record.billTime<=0?"":DateUtil.formatDate(record.billTime,"yyyy-MM-dd HH:mm"));
		}
	}
	
	private void showRecordMsg(BillRecord record) {
		// Records without clickShow text open no dialog.
		if(record == null || !StringUtil.isNotNull(record.clickShow)){
			return;
		}
		
		if (mDialog == null) {
			mDialog = new CommonDialog(mContext);
		}

		mDialog.setTitle(StringUtil.isNull(record.incomeType)?"":record.incomeType);
		mDialog.setMessage(StringUtil.isNull(record.clickShow)?record.incomeName:record.clickShow);

		// The listener is replaced on each call because the dialog is shared. It dismisses only
		// while the context is an Activity that is not finishing.
		mDialog.setPositiveListener("我知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof Activity) {
					Activity mRunActivity = (Activity) mContext;
					if (!mRunActivity.isFinishing()) {
						mDialog.dismiss();
					}
				}
			}
		});

		mDialog.showDialog();
	}

	/**
	 * Called on a row's long press with that row's record.
	 */
	public interface OnDeleteRecordListener{
		public void deleteRecord(BillRecord record);
	}
}
