package com.belvilor.android.general_video.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dynamic.content.DynamicMessage;
import com.belvilor.android.general_video.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 我的动态列表item dynamic list item
 */
public class DynamicMessageItemView extends AbstractCard<DynamicMessage> implements
        View.OnClickListener {

    private CircleImageView mSenderPortraitIv;
    private TextView mSenderNameTv;
    private TextView mDynamicContentTv;
    private TextView mSendDateTv;
    private ImageView mDynamicContentPicIv;

    private DynamicMessage mDynamicMessage;
    private int mPosition;

    public DynamicMessageItemView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public DynamicMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_dynamic_msg, this);
        mSenderPortraitIv = (CircleImageView) findViewById(R.id.iv_sender_portrait);
        mSenderNameTv = (TextView) findViewById(R.id.tv_sender_name);
        mDynamicContentTv = (TextView) findViewById(R.id.tv_message_content);
        mSendDateTv = (TextView) findViewById(R.id.tv_send_date);
        mDynamicContentPicIv = (ImageView) findViewById(R.id.img_dynamic_pic);
        // The whole card is its own click listener; onClick acts only when the source is this
        // view.
        setOnClickListener(this);
    }

    @Override
    public void setCardContent(DynamicMessage userMsg, int position, ViewGroup viewGroup) {
        if (userMsg != null) {
            // Position and message are stored only for non-null input, so a null bind leaves the
            // previous item, and a click then opens that item.
            mPosition = position;
            mDynamicMessage = userMsg;
            updateValue(userMsg);
        }
    }

    private void updateValue(DynamicMessage userMsg) {
        mSenderNameTv.setText(userMsg.nickName);
        mDynamicContentTv.setText(userMsg.context);
        // Example: a time on March 5 at 14:07 shows as "03月05日 14:07".
        mSendDateTv.setText(DateUtil.formatDate(userMsg.createTime, "MM月dd日 HH:mm"));
        // The content picture gets no drawable argument, unlike the portrait below.
        ImageLoaderUtil.loadImage(userMsg.pic, mDynamicContentPicIv);
        ImageLoaderUtil.loadImage(userMsg.picAddress, mSenderPortraitIv, R.drawable.ic_me_user);
    }

    @Override
    public void onClick(View v) {
        // Both target screens are opened by rid, so a click without a message or rid does nothing.
        if (mDynamicMessage == null || mDynamicMessage.rid == null) {
            return;
        }
        if (v == DynamicMessageItemView.this) {
            // Only "trend_tuwen" opens the detail screen and only "trend_video" opens playback at
            // the stored position; any other type leaves the click without effect.
            if ("trend_tuwen".equals(mDynamicMessage.trendType)) {
                DynamicDetailActivity.invoke(mContext, mDynamicMessage.rid,
                        mRefer);
            } else if ("trend_video".equals(mDynamicMessage.trendType)) {
                PlayActivity.invoke(mContext, mDynamicMessage.rid, mPosition, mRefer, true);
            }
        }
    }
}
