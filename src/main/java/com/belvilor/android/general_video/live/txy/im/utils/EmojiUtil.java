/*
 * Emoji lookup and rendering. Each emoji is written as a bracketed name in text, and the NAMES and
 * ICONS arrays map each name, by index, to a drawable. initData splits the names into panel pages
 * that each end with the delete key. getSpannableString and addEmoji overlay matched names with 20
 * dp image spans, while the text itself keeps the names.
 */
package com.belvilor.android.general_video.live.txy.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.belvilor.android.general_video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：每个表情在消息文字里写作 [名称]，显示时换成它的图片；表情面板按页分组，每页末尾是删除键
 */
public class EmojiUtil {

	/** 表情面板里删除键的名字 */
	public static final String EMOJI_DELETE_NAME = "EMOJI_DELETE_NAME";
	/**
	 * Emojis per panel page; the delete key is added on top of these.
	 */
	private static final int PAGE_SIZE = 20;
	private static final String[] NAMES = {"[微笑]", "[害羞]", "[大哭]", "[点赞]", "[惊讶]", "[生气]", "[鼓掌]"};
	/**
	 * Must stay the same length as NAMES and in the same order, because getEmojiRes uses the index
	 * found in NAMES to pick from ICONS.
	 */
	private static final int[] ICONS = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
			R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7};
	/**
	 * Matches "[", one or more characters that are not brackets, then "]". For example, "hi[微笑]!"
	 * yields "[微笑]".
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static EmojiUtil sInstance;

	/** 表情面板的页，每页是表情名字，最后一个是删除键 */
	public List<List<String>> mEmojiPageList = new ArrayList<List<String>>();

	/**
	 * Lazy singleton; synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized EmojiUtil getInstace() {
		if (sInstance == null) {
			sInstance = new EmojiUtil();
		}
		return sInstance;
	}

	public void initData() {
		// Clearing first means repeated calls rebuild the pages rather than add to them.
		mEmojiPageList.clear();
		// With 7 names and a page size of 20, this loop runs once and yields a single page of 7
		// names plus the delete key, for 8 entries.
		for (int start = 0; start < NAMES.length; start += PAGE_SIZE) {
			List<String> page = new ArrayList<String>();
			for (int i = start; i < NAMES.length && i < start + PAGE_SIZE; i++) {
				page.add(NAMES[i]);
			}
			page.add(EMOJI_DELETE_NAME);
			mEmojiPageList.add(page);
		}
	}

	/** 表情的图片，不是表情时为0 */
	public int getEmojiRes(String name) {
		if (EMOJI_DELETE_NAME.equals(name)) {
			return R.drawable.ic_emoji_delete;
		}
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return ICONS[i];
			}
		}
		return 0;
	}

	/** 输入框里加入的一个表情 */
	public SpannableString addEmoji(Context context, String name) {
		int res = getEmojiRes(name);
		// The delete key has a picture but is not inserted as an emoji. A null return tells the
		// caller that nothing was added.
		if (res == 0 || EMOJI_DELETE_NAME.equals(name)) {
			return null;
		}
		SpannableString ss = new SpannableString(name);
		// The span covers the whole name, so the text still holds "[名称]" for sending and for
		// deleting as a unit.
		ss.setSpan(imageSpan(context, res), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/** 消息文字，其中的表情名字换成图片 */
	public SpannableString getSpannableString(Context context, String text) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		Matcher matcher = EMOJI_PATTERN.matcher(ss);
		while (matcher.find()) {
			int res = getEmojiRes(matcher.group());
			// Bracketed text that is not a known name stays as plain text.
			if (res != 0) {
				ss.setSpan(imageSpan(context, res), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	private ImageSpan imageSpan(Context context, int res) {
		Drawable drawable = context.getResources().getDrawable(res);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable);
	}
}
