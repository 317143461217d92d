/*
 * Plays an entry effect for a user joining a live room. Two images, a background and a master
 * image, are downloaded into the GIF download directory. They are then decoded, and an EnterView
 * animation and a sliding name banner start on the main thread. showGift checks the effect data,
 * queues both URLs on the view's FilesDownloader and waits for its callbacks. On completion, or on
 * failure while no effect is showing, both files are decoded. If both decode, the parent's
 * showGift runs, then startAnimation. stop releases the EnterView and empties its container, so
 * the next effect builds a fresh one.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.DownloadContent;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.helper.FilesDownloader;
import com.belvilor.android.general_video.live.helper.GifDownloader;
import com.belvilor.android.general_video.live.view.AbsLiveFragmentChildView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的进入特效
 */

public class LiveNewEnterEfView extends AbsLiveFragmentChildView {

    /**
     * Banner holding the name. startAnimation slides it in from the left and stop hides it.
     */
    private View mEnterNameLv;
    private ImageView mPrettyCodeIcon;
    private TextView mEnterName;
    private TextView mEnterCodeTv;
    /**
     * The current effect view. startAnimation creates it, and stop releases it and sets it to
     * null.
     */
    private EnterView mEnterView;
    /**
     * One downloader serves the whole life of the view, and each showGift adds its URLs to it.
     */
    private FilesDownloader mDownloader;
    private RelativeLayout mEnterViewContainer;
    /**
     * The yellow lines show only when the user has a pretty code.
     */
    private View mYellowLineTop;
    private View mYellowLineBottom;

    public LiveNewEnterEfView(Context context) {
        super(context);
        initView();
    }

    public LiveNewEnterEfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.live_enteref_view, this);
        mEnterName = (TextView) findViewById(R.id.enter_name);
        mEnterCodeTv = (TextView) findViewById(R.id.enter_code);
        mEnterNameLv = findViewById(R.id.enter_name_lv);
        mPrettyCodeIcon = (ImageView) findViewById(R.id.pretty_code_icon);
        mYellowLineTop = findViewById(R.id.yellow_line_top);
        mYellowLineBottom = findViewById(R.id.yellow_line_bottom);
        mEnterViewContainer = (RelativeLayout) findViewById(R.id.enter_view_container);
        mDownloader = new FilesDownloader();
    }

    @Override
    public void showGift(final ImExtUserInfo info) {
        // Nothing happens unless both the totalBg and master URLs are present.
        if (info != null && info.enterEffect != null
                && StringUtil.isNotNull(info.enterEffect.totalBg)
                && StringUtil.isNotNull(info.enterEffect.master)) {
            mDownloader.addUrls(generateDownloadList(info.enterEffect.totalBg, info.enterEffect.master));
            mDownloader.startDownload(new FilesDownloader.FilesDownloadListener() {
                @Override
                public void onComplete() {
                    // The bitmaps are decoded inside the callback, and the view work is posted to
                    // the main looper. View calls therefore run on the main thread whichever
                    // thread the callback uses.
                    Bitmap mBg = createBitmap(info.enterEffect.totalBg);
                    Bitmap mMaster = createBitmap(info.enterEffect.master);
                    // If either file is absent or fails to decode, the effect is skipped with no
                    // log.
                    if (mBg != null && mMaster != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showNewEnterGift(info);
                                startAnimation(info, mBg, mMaster);
                            }
                        });
                    }
                }

                @Override
                public void onSingleComplete(String url, String filePath) {

                }

                @Override
                public void onFailed(String msg, String url) {
                    LogUtil.d("picsDownload: msg = " + msg + "  url = " + url);
                    // After a failed download the effect can still play from files already on
                    // disk, but only when no effect is showing. If either file is absent,
                    // createBitmap returns null and nothing is shown.
                    if (!isShowing()) {
                        Bitmap mBg = createBitmap(info.enterEffect.totalBg);
                        Bitmap mMaster = createBitmap(info.enterEffect.master);
                        if (mBg != null && mMaster != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showNewEnterGift(info);
                                    startAnimation(info, mBg, mMaster);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one download entry per non-empty URL. Each is saved into the GIF download directory
     * that createBitmap reads from.
     */
    private List<DownloadContent> generateDownloadList(String totalBg, String master) {
        List<DownloadContent> list = new ArrayList<DownloadContent>();

        if (StringUtil.isNotNull(totalBg)) {
            DownloadContent totalBgContent = new DownloadContent(totalBg, FileHelper.getGifLoadDir());
            list.add(totalBgContent);
        }

        if (StringUtil.isNotNull(master)) {
            DownloadContent masterContent = new DownloadContent(master, FileHelper.getGifLoadDir());
            list.add(masterContent);
        }
        return list;
    }

    /**
     * Reaches the parent's showGift, which this class's override would otherwise hide. It is
     * called just before startAnimation.
     */
    private void showNewEnterGift(ImExtUserInfo info) {
        super.showGift(info);
    }

    /**
     * Arguments are positional. showGift passes the background first and the master second, so
     * here mMaster holds the background and mBg holds the master image. EnterView therefore
     * receives the master image before the background.
     */
    private void startAnimation(final ImExtUserInfo info, Bitmap mMaster, Bitmap mBg) {

        mEnterName.setText(String.format("%1$s   ", info.data));
        // With a pretty code, the code text, its icon and both yellow lines are shown. Otherwise
        // all four are hidden, so a reused view never keeps the previous user's code.
        if (StringUtil.isNotNull(info.prettyCode)) {
            mEnterCodeTv.setText(info.prettyCode);
            mEnterCodeTv.setVisibility(View.VISIBLE);
            mPrettyCodeIcon.setVisibility(View.VISIBLE);
            mYellowLineTop.setVisibility(View.VISIBLE);
            mYellowLineBottom.setVisibility(View.VISIBLE);
        } else {
            mYellowLineBottom.setVisibility(View.GONE);
            mYellowLineTop.setVisibility(View.GONE);
            mEnterCodeTv.setVisibility(View.GONE);
            mPrettyCodeIcon.setVisibility(View.GONE);
        }
        // Moves the banner from translationX -300 px to 0 over 1000 ms at constant speed, so at
        // 500 ms it sits at -150. The update listener is what applies each value to the banner.
        final ValueAnimator nameAnimator = ValueAnimator.
                ofFloat(-300, 0);
        nameAnimator.setTarget(mEnterNameLv);
        nameAnimator.setInterpolator(new LinearInterpolator());
        nameAnimator.setDuration(1000);
        nameAnimator.addUpdateListener(animation -> {
            mEnterNameLv.setTranslationX((Float) animation.getAnimatedValue());
        });

        // A totalDuration of 0 or less falls back to 3000 ms: -1 becomes 3000 and 2500 stays 2500.
        // The settle values are passed on unchanged.
        mEnterView = new EnterView(getContext(),  info.enterEffect.totalDuration <= 0 ? 3000 : info.enterEffect.totalDuration,mBg , mMaster, info.enterEffect.settlePos, info.enterEffect.settleDurationRat, info.enterEffect.settlePreRat);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEnterView.setLayoutParams(layoutParams);
        // The effect view fills the container. stop removes it with removeAllViews.
        mEnterViewContainer.addView(mEnterView);

        mEnterNameLv.setVisibility(View.VISIBLE);
        nameAnimator.start();
        mEnterView.start();
    }

    /**
     * Returns null when the file is not on disk or cannot be decoded. BitmapFactory.decodeFile
     * gives null for data it cannot decode, and any exception is logged, not thrown.
     */
    private Bitmap createBitmap(String bgUrl) {
        Bitmap bitmap = null;
        // The name that GifDownloader stored the picture under.
        String fileName = GifDownloader.imageFileName(bgUrl);
        // The path is built by plain string joining, so getGifLoadDir() must end with a separator
        // for the file to be found.
        File file = new File(FileHelper.getGifLoadDir() + fileName);
        if (file.exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(FileHelper.getGifLoadDir() + fileName);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return bitmap;
    }

    @Override
    public void stop() {
        if (mEnterView != null) {
            mEnterView.release();
            mEnterView = null;
            isShowing = false;
            mEnterNameLv.setVisibility(View.GONE);
            mEnterViewContainer.removeAllViews();
        }
        super.stop();
    }

    @Override
    public void recycle() {

    }
}
