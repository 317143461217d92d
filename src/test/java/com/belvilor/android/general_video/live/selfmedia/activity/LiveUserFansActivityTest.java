/*
 * Robolectric tests for the fans, follows and contribution list pages, each run against a local
 * ApiServer stub, with u1002 signed in by setUp. LiveUserAttendActivity and
 * LiveContraibutionActivity are assigned to LiveUserFansActivity variables, so all three are read
 * through its mAdapter, which waitFor polls. Follows are made through AttendMediaTask or the
 * page's own button, and the lists are then opened afresh to check that the server recorded them.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Intent;
import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.ui.LiveContraibutionActivity;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveUserFansActivityTest {

    /**
     * The failed-load test restarts the server and reassigns this field, so tearDown stops the
     * live instance.
     */
    private ApiServer mServer;

    @Before
    public void setUp() {
        mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
        // A default user given the uid u1002 becomes the viewer for every test, unless a test logs
        // in someone else.
        UserInfo user = UserUtil.getDefaultSidUserInfo();
        user.uid = "u1002";
        Session.getInstance().login(user);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Pumps the main looper in 10 ms steps until the adapter has rows or about 5 s pass. On
     * timeout it returns without failing, and the count assertions then report the problem.
     */
    private static void waitFor(LiveUserFansActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && activity.mAdapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A list that failed to load says so (加载失败, to retry), not that there are no fans */
    @Test
    public void aFailedLoadIsToldAsAFailure() throws Exception {
        // The server is down before the page opens, so its first load fails.
        mServer.stop();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LiveUserFansActivity.class).putExtra("uid", "u1001");
        LiveUserFansActivity fans = Robolectric.buildActivity(LiveUserFansActivity.class, in).setup().get();
        com.belvilor.android.general_video.ui.extendviews.LoadStatusView status = (com.belvilor.android.general_video.ui.extendviews.LoadStatusView) fans.findViewById(R.id.lsv_status);
        // Waits while status is still 0, until the load has reported a result.
        for (int i = 0; i < 500 && status.status == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, status.status);
        // A new server is started so that tearDown has one to stop.
        mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @Test
    public void followShowsInFansAndFollowLists() throws Exception {
        Anchor anchor = new Anchor();
        anchor.uid = "u1001";
        // Follows u1001 as the signed-in u1002, and the loop below waits for anchor.isFocus to
        // become true.
        new AttendMediaTask().doAction(RuntimeEnvironment.getApplication(), anchor, "test", null);
        for (int i = 0; i < 500 && !anchor.isFocus; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(anchor.isFocus);

        Intent in = new Intent(RuntimeEnvironment.getApplication(), LiveUserFansActivity.class).putExtra("uid", "u1001");
        LiveUserFansActivity fans = Robolectric.buildActivity(LiveUserFansActivity.class, in).setup().get();
        waitFor(fans);
        assertEquals(1, fans.mAdapter.getCount());
        // The single fan is the signed-in user who just followed.
        assertEquals("u1002", fans.mAdapter.getList().get(0).anchor.uid);

        in = new Intent(RuntimeEnvironment.getApplication(), LiveUserAttendActivity.class).putExtra("uid", "u1002");
        // The follows page of u1002 must list the anchor that was just followed.
        LiveUserFansActivity follows = Robolectric.buildActivity(LiveUserAttendActivity.class, in).setup().get();
        waitFor(follows);
        assertEquals(1, follows.mAdapter.getCount());
        assertEquals("u1001", follows.mAdapter.getList().get(0).anchor.uid);
    }

    /** 贡献榜: those who gave 蛙钻 in the anchor's lives, most first, each with what they gave */
    @Test
    public void contributionListsTheGiversByWhatTheyGave() throws Exception {
        // Two donations to l5001: u1003 gives 2 and u1002 gives 5. That makes u1002 sort first,
        // with outWadiamond 5.
        new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/donate_diamond.json?lsid=l5001&uid=u1003&num=2").openStream().close();
        new URL("http://127.0.0.1:" + mServer.getPort() + "/api/live/donate_diamond.json?lsid=l5001&uid=u1002&num=5").openStream().close();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LiveContraibutionActivity.class).putExtra("uid", "u1001");
        LiveUserFansActivity contribution = Robolectric.buildActivity(LiveContraibutionActivity.class, in).setup().get();
        waitFor(contribution);
        assertEquals(2, contribution.mAdapter.getCount());
        assertEquals("u1002", contribution.mAdapter.getList().get(0).anchor.uid);
        assertEquals(5, contribution.mAdapter.getList().get(0).anchor.outWadiamond);
    }

    /** 粉丝列表: 粉丝行上的关注回关了他, 按钮变成互相关注, 服务端记下 (她的关注列表里有他) */
    @Test
    public void aFanIsFollowedBackFromTheFansList() throws Exception {
        Anchor anchor = new Anchor();
        anchor.uid = "u1001";
        new AttendMediaTask().doAction(RuntimeEnvironment.getApplication(), anchor, "test", null);
        // Waits for the follow, then signs in as u1001, so the fans list is her own and u1002
        // appears on it as a fan.
        com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> anchor.isFocus);
        UserInfo her = UserUtil.getDefaultSidUserInfo();
        her.uid = "u1001";
        Session.getInstance().login(her);

        Intent in = new Intent(RuntimeEnvironment.getApplication(), LiveUserFansActivity.class).putExtra("uid", "u1001");
        LiveUserFansActivity fans = Robolectric.buildActivity(LiveUserFansActivity.class, in).setup().get();
        waitFor(fans);
        android.widget.ListView list = (android.widget.ListView) fans.findViewById(R.id.lv_relate_pl_of_pl);
        // The first data row comes after the header views.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        android.widget.TextView follow = (android.widget.TextView) row.findViewById(R.id.tv_attention_user);
        assertEquals(fans.getString(R.string.app_btn_attend), follow.getText().toString());
        follow.performClick();
        com.belvilor.android.general_video.article.ArticleDetailActivityTest.waitFor(() -> !fans.getString(R.string.app_btn_attend).equals(follow.getText().toString()));
        // Following back a fan gives 互相关注 rather than the plain followed label.
        assertEquals("互相关注", follow.getText().toString());

        in = new Intent(RuntimeEnvironment.getApplication(), LiveUserAttendActivity.class).putExtra("uid", "u1001");
        LiveUserFansActivity follows = Robolectric.buildActivity(LiveUserAttendActivity.class, in).setup().get();
        waitFor(follows);
        // Her follows list now begins with the fan she followed back.
        assertEquals("u1002", follows.mAdapter.getList().get(0).anchor.uid);
    }
}
