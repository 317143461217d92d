/*
 * A panel where the user types a custom count for one gift before returning to the gift board.
 * showGiftInputNumView stores the gift, shows the panel, then focuses the field and opens the
 * keyboard. Confirming checks that the count is non-empty, non-zero and no larger than the gift's
 * maxNum, then hands it to the gift helper's board. Tapping outside the button, or removal through
 * canRemoved, returns to the board with a count of 0 instead.
 */
package com.belvilor.android.general_video.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;

@SuppressWarnings({ "unused", "deprecation" })
public class LiveGiftInputNumView extends AbsBaseLiveView implements View.OnClickListener {
	private TextView mSureBtn;
	private EditText mInputGiftNumEt;

	// Set only by showGiftInputNumView. It stays null until then, and saveInputNum rejects a null
	// gift.
	private LiveGift mCurLiveGift;

	public LiveGiftInputNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_gift_input_num_view, this);

		mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
		mInputGiftNumEt=(EditText) findViewById(R.id.et_custom_gift_num);

		mSureBtn.setOnClickListener(this);
		setOnClickListener(this);
	}

	public LiveGiftInputNumView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_gift_input_num_view, this);
		mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
		mInputGiftNumEt=(EditText) findViewById(R.id.et_custom_gift_num);

		mSureBtn.setOnClickListener(this);
		setOnClickListener(this);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftInputNumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_gift_input_num_view, this);
		mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
		mInputGiftNumEt=(EditText) findViewById(R.id.et_custom_gift_num);

		mSureBtn.setOnClickListener(this);
		setOnClickListener(this);
	}

	public void showGiftInputNumView(LiveGift liveGift){
		this.mCurLiveGift=liveGift;
		showView();
		mInputGiftNumEt.requestFocus();
        showInputSoft(mInputGiftNumEt);
	}

    @Override
    public boolean canRemoved() {
        // The board is reopened 100 ms later with a count of 0. The base class's result is
        // returned unchanged.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
            }
        }, 100L);
        return super.canRemoved();
    }

    @Override
	public void onClick(View v) {
		if(v == mSureBtn){
			saveInputNum();
		}else{
			hideInputSoft(true,mInputGiftNumEt);
			// Leaving without confirming passes 0 rather than the typed text, and the field keeps
			// its contents.
			mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
		}
	}

	/***
	 * 校验输入的礼物数量，并带回礼物面板
	 */
	public void saveInputNum(){
		String inputGiftNumStr=mInputGiftNumEt.getText().toString();
		// Empty input and a missing gift both show the same "cannot be 0" toast as a zero count.
		if(StringUtil.isNull(inputGiftNumStr) || mCurLiveGift == null){
			CommonUtil.showToast("输入数量不能为0");
			return;
		}

		int giftNum=Integer.valueOf(inputGiftNumStr);
		if (Integer.valueOf(inputGiftNumStr) == 0) {
			CommonUtil.showToast("输入数量不能为0");
			return;
		}
		
		// With a maxNum of 99, an input of 120 shows the limit toast and the panel stays open for
		// correction.
		if (giftNum > mCurLiveGift.maxNum) {
			CommonUtil.showToast("一次最多送" + mCurLiveGift.maxNum + "个礼物哦");
			return;
		}

		hideInputSoft(true,mInputGiftNumEt);
		mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, giftNum);
		// The field is cleared only after a count is accepted, so a rejected entry stays visible
		// for editing.
		mInputGiftNumEt.setText("");
	}
	
}
