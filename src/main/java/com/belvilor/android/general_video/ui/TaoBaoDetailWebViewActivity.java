/*
 * Web screen that shows the detail page of a Message. launch packs the message into the intent,
 * and onCreate inflates the layout. initViews then reads the message back, sets the title bar text
 * and loads the message URL into the web view kept by the base activity.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

/**
 * 淘宝详情页
 */
public class TaoBaoDetailWebViewActivity extends BaseWebviewActivity {

    public static void launch(Context context, Message message) {
        Intent intent = new Intent(context, TaoBaoDetailWebViewActivity.class);
        // The key must match the one read back in initViews, or the page finds no message.
        intent.putExtra("extra_message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_taobao_webview);
        initViews();
    }

    private void initViews() {
        mTitleBar.setNaviViewHide();

        // Fills the inherited web view and progress bar fields from this layout before any URL is
        // loaded.
        mWebView = (WebView) findViewById(R.id.taobao_webview);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);

        Message message = (Message) getIntent().getSerializableExtra("extra_message");
        // With no message or a blank URL the method returns early, so nothing is loaded and the
        // title is left unchanged.
        if (message == null || StringUtil.isNull(message.url)) {
            return;
        }
        mTitleBar.titleView.setText(message.title);
        loadUrl(message.url);
    }

    @Override
    public String getRefer() {
        return "taobao_detail";
    }

}
