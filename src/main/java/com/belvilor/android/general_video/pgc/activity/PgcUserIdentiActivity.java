/*
 * Builds an identity form in code: a title bar whose action submits, a name field and a phone
 * field, plus, for type 3 only, a topic spinner filled by LoadNaviTopicTask. submit checks the
 * input locally and then POSTs the name, mobile and type, and the selected topic's cid when there
 * is one. On a successful reply it stores the mobile and any pgc_cid on the session user, saves
 * that user and returns RESULT_OK. The spinner position indexes mTopics, so the topic load
 * callback and submit share that list.
 */
package com.belvilor.android.general_video.pgc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.task.LoadNaviTopicTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份认证: 真实姓名和手机号提交服务端, 通过后手机号记为已绑定, 以 RESULT_OK 返回;
 * 上传视频前的认证还要选视频的话题 (首页的话题), 通过后记为 pgc_cid
 */
public class PgcUserIdentiActivity extends BaseActivity {

    /** 开直播前的认证 */
    public static final int USER_IDENTIFICATION_LIVE = 1;
    /** 要求绑定手机的位置上的认证 */
    public static final int USER_SETTING_IDENTIFICATION = 2;
    /** 上传视频前的认证 */
    public static final int USER_TOPIC_CHOOSE = 3;

    /** 上传页收到这个请求的 RESULT_OK 后去选视频 */
    public static final int REQUEST_IDENTIFICATION = 123;

    /**
     * Serves as both the intent extra key and the POST parameter name for the type.
     */
    private static final String TYPE = "type";

    private int mType;
    private EditText mRealNameEdt;
    private EditText mMobileEdt;
    private Spinner mTopicSpinner;
    private List<Topic> mTopics = new ArrayList<Topic>();

    public static void invoke(int type, Activity activity) {
        Intent intent = new Intent(activity, PgcUserIdentiActivity.class);
        intent.putExtra(TYPE, type);
        activity.startActivityForResult(intent, REQUEST_IDENTIFICATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the page behaves as type 2, so no spinner is created.
        mType = getIntent().getIntExtra(TYPE, USER_SETTING_IDENTIFICATION);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new BaseTitleBar(this);
        mTitleBar.mTitleContent.setText("身份认证");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText("提交");
        mTitleBar.setActionVisible(true);
        root.addView(mTitleBar);
        mRealNameEdt = new EditText(this);
        // with an id the system keeps what is typed when it rebuilds the page
        mRealNameEdt.setId(R.id.et_real_name);
        mRealNameEdt.setHint("真实姓名");
        root.addView(mRealNameEdt);
        mMobileEdt = new EditText(this);
        // The phone field gets an id for the same reason as the name field above.
        mMobileEdt.setId(R.id.et_mobile);
        mMobileEdt.setHint("手机号");
        mMobileEdt.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(mMobileEdt);
        // The spinner exists only for type 3. submit uses its null-ness to decide whether a topic
        // must be chosen.
        if (mType == USER_TOPIC_CHOOSE) {
            mTopicSpinner = new Spinner(this);
            root.addView(mTopicSpinner);
            new LoadNaviTopicTask().start(new LoadNaviTopicTask.OnNaviTopicLoadListener() {
                @Override
                public void onNaviTopicLoadSuccess(List<Topic> topicList) {
                    // 前两个是关注与推荐, 不是话题
                    mTopics = topicList.subList(2, topicList.size());
                    // Names are added in mTopics order, so spinner position i matches
                    // mTopics.get(i) in submit.
                    List<String> names = new ArrayList<String>();
                    for (Topic topic : mTopics) {
                        names.add(topic.name);
                    }
                    mTopicSpinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, names));
                }
            });
        }
        setContentView(root);
        mTitleBar.mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String realName = mRealNameEdt.getText().toString().trim();
        final String mobile = mMobileEdt.getText().toString().trim();
        // The phone must be 1 followed by exactly ten digits, 11 characters after trimming. A
        // number with a country prefix or with spaces inside fails.
        if (StringUtil.isNull(realName) || !mobile.matches("1\\d{10}")) {
            CommonUtil.showToast(this, "请填写真实姓名和11位手机号", Toast.LENGTH_SHORT);
            return;
        }
        // -1 means there is no spinner. With a spinner, getSelectedItemPosition also returns -1
        // (INVALID_POSITION) while nothing is selected, for example before the topics have loaded.
        final int topic = mTopicSpinner == null ? -1 : mTopicSpinner.getSelectedItemPosition();
        if (mTopicSpinner != null && topic < 0) {
            CommonUtil.showToast(this, "请选择视频的话题", Toast.LENGTH_SHORT);
            return;
        }
        // Each of the three request callbacks dismisses this dialog, so it never stays open after
        // a reply or an error.
        final ProgressDialog dialog = MProgressDialog.dialog(this, "正在认证...");
        new GsonRequestWrapper<LiveUserInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().USER_IDENTIFICATION;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("realName", realName);
                params.put("mobile", mobile);
                params.put(TYPE, String.valueOf(mType));
                // A cid is sent only when a topic was selected, so only for type 3.
                if (topic >= 0) {
                    params.put("cid", mTopics.get(topic).cid);
                }
                // The shared public parameters are added to the same map after the page's own
                // fields.
                PostParams.generalPubParams(params);
                return params;
            }

            @Override
            protected void onSuccess(LiveUserInfoContent content) {
                MProgressDialog.dismiss(dialog);
                // A null reply counts as failure and goes to the else branch.
                if (content != null && content.success) {
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    userInfo.bindMobile = mobile;
                    // The stored pgc_cid is replaced only when the server sends one; otherwise the
                    // old value stays.
                    if (content.pgc_cid != null) {
                        userInfo.pgc_cid = content.pgc_cid;
                    }
                    // The session user is saved so the bound mobile and cid last beyond this page.
                    DaoManager.getDao(UserInfoDao.class).saveOrUpdate(userInfo);
                    CommonUtil.showToast(mContext, "认证成功", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The server's own message is preferred; the generic text is used when the
                    // reply is null or its msg is empty.
                    CommonUtil.showToast(mContext, content != null && StringUtil.isNotNull(content.msg) ? content.msg : "认证失败，请稍后重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onAuthFailure(int status) {
                MProgressDialog.dismiss(dialog);
                CommonUtil.showToast(mContext, "认证失败，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onError(int status, VolleyError error) {
                MProgressDialog.dismiss(dialog);
                CommonUtil.showToast(mContext, "认证失败，请稍后重试", Toast.LENGTH_SHORT);
            }
        }.start(Request.Method.POST, LiveUserInfoContent.class);
    }

    @Override
    public String getRefer() {
        return "puser_identi";
    }
}
