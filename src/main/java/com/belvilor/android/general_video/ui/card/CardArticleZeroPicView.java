/*
 * Builds an article card in code as a vertical stack: the title, an optional row of equal-width
 * pictures, then a line with the author and read count. The number of pictures is fixed when the
 * card is built, and setCardContent fills each slot from the article's images in order. Tapping
 * the card opens the detail page of the bound article.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.article.ArticleDetailActivity;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 图文, no picture: title, then author and read count. The one and two picture cards add that
 * many of the article's pictures in a row under the title.
 */
public class CardArticleZeroPicView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private TextView mTitleTv;
	private TextView mInfoTv;
	/**
	 * Its length equals picCount, which is zero for this class, so the binding loop draws no
	 * pictures.
	 */
	private ImageView[] mPicIvs;

	public CardArticleZeroPicView(Context context, String refer) {
		this(context, refer, 0);
	}

	protected CardArticleZeroPicView(Context context, String refer, int picCount) {
		super(context, refer);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleTv = new TextView(context);
		root.addView(mTitleTv);
		mPicIvs = new ImageView[picCount];
		if (picCount > 0) {
			LinearLayout pics = new LinearLayout(context);
			// 80dp converted to pixels; for example, 240 px on a screen with density 3.0.
			int height = (int) (80 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < picCount; i++) {
				mPicIvs[i] = new ImageView(context);
				mPicIvs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A width of 0 with weight 1 splits the row evenly among the pictures.
				pics.addView(mPicIvs[i], new LinearLayout.LayoutParams(0, height, 1));
			}
			root.addView(pics);
		}
		mInfoTv = new TextView(context);
		root.addView(mInfoTv);
		addView(root);
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card == null || card.article == null) {
			// A card without an article keeps whatever it showed before, and mCard keeps the old
			// item too.
			return;
		}
		mCard = card;
		mTitleTv.setText(card.article.title);
		// A missing author shows as blank, and the count goes through CommonUtil.getFilterCount
		// before it is shown.
		mInfoTv.setText(String.format("%1$s   阅读 %2$s", card.article.author == null ? "" : card.article.author, CommonUtil.getFilterCount(card.article.watchCount)));
		for (int i = 0; i < mPicIvs.length; i++) {
			// A slot with no matching image is loaded with an empty url; for example, the second
			// slot when the article has only one image.
			ImageLoaderUtil.loadImage(card.article.images != null && i < card.article.images.size() ? card.article.images.get(i) : "", mPicIvs[i]);
		}
	}

	/** 打开图文详情 */
	@Override
	public void onClick(View v) {
		// Guards against a tap arriving before any article was bound.
		if (mCard != null && mCard.article != null) {
			ArticleDetailActivity.invoke(mContext, mCard.article, mRefer);
		}
	}
}
