/*
 * Pages left and right through an article's image urls, opening at the tapped index. One fragment
 * per image is built up front and kept in an array. When a page is selected, its image is loaded
 * if the fragment's view already exists. The activity finishes at once if no images arrive.
 */
package com.belvilor.android.general_video.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.article.ui.fragment.ArticleImageFragment;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 图文里的图片, 左右翻看; 从点中的那张开始, 翻到哪张加载哪张
 */
public class ArticleImagesActivity extends BaseActivity {

    private ArrayList<String> mImages;
    private int mInitIndex;
    private ArticleImageFragment[] mFragments;

    public static void invoke(Context context, int index, ArrayList<String> images, String sourceRefer) {
        Intent intent = new Intent(context, ArticleImagesActivity.class);
        intent.putExtra("index", index);
        // The list travels as a Serializable extra, and onCreate casts it back.
        intent.putExtra("images", images);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "article_images";
    }

    public int getInitIndex() {
        return mInitIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImages = (ArrayList<String>) getIntent().getSerializableExtra("images");
        // Defaults to the first image when no index is given.
        mInitIndex = getIntent().getIntExtra("index", 0);
        if (mImages == null || mImages.isEmpty()) {
            finish();
            return;
        }
        // Fragments are made eagerly and held, so getItem returns the same instance for a position
        // every time.
        mFragments = new ArticleImageFragment[mImages.size()];
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = ArticleImageFragment.getInstance(mImages.get(i), i);
        }
        ViewPager pager = new ViewPager(this);
        // The pager needs an id so the fragment manager can place page fragments inside it.
        pager.setId(R.id.v_view_pager);
        setContentView(pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }
        });
        // The jump is unanimated and happens before the listener is added, so moving to the tapped
        // image raises no onPageSelected; the fragment can read getInitIndex instead.
        pager.setCurrentItem(mInitIndex, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page whose view isn't created yet is skipped here.
                if (mFragments[position].getView() != null) {
                    mFragments[position].loadImage();
                }
            }
        });
    }
}
