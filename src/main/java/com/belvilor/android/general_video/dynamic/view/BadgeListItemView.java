package com.belvilor.android.general_video.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 徽章列表item bardge list item cardview.
 */
public class BadgeListItemView extends AbstractCard<Badge> {

    private ImageView mBadgeIconIv;
    private TextView mBadgeNameTv;
    private TextView mBadgeIntroTv;

    public BadgeListItemView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public BadgeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflates into this card itself and runs from every constructor, so the fields are bound
        // whichever constructor creates the view.
        LayoutInflater.from(getContext()).inflate(R.layout.badge_list_item_card, this);
        mBadgeIconIv = (ImageView) findViewById(R.id.iv_sender_portrait);
        mBadgeNameTv = (TextView) findViewById(R.id.tv_sender_name);
        mBadgeIntroTv = (TextView) findViewById(R.id.tv_message_content);
    }

    @Override
    public void setCardContent(Badge userMsg, int position, ViewGroup viewGroup) {
        // A null badge is ignored, so the card keeps whatever it showed last.
        if(userMsg != null){
            updateValue(userMsg);
        }
    }

    private void updateValue(Badge badge) {
        mBadgeNameTv.setText(badge.name);
        mBadgeIntroTv.setText(badge.remark);
        // The big picture is used for the icon, with ic_me_user passed as the third argument.
        ImageLoaderUtil.loadImage(badge.bigPic, mBadgeIconIv,R.drawable.ic_me_user);
    }
}
