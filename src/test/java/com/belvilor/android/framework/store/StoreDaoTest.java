/*
 * Exercises the local store's DAOs under Robolectric. Each test saves model rows through a DAO and
 * asserts what its query methods return. video() fills the shared Video fields on any subclass,
 * and wids() reduces a result list to its wid sequence, so order and membership are both checked
 * as plain string lists. The tests cover history de-duplication and time windows, offline and kept
 * video filters, event batching by refer, topic, category and dynamic status queries, and the
 * generated query builder on uploading videos. One test opens a second database through DaoMaster
 * and merges its rows into the default one. Assertions on counts assume each test starts with an
 * empty store.
 */
package com.belvilor.android.framework.store;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric builds the framework's Application for each test, and the DAOs are then used with no
 * further setup here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDaoTest {

	/**
	 * Sets wid, title and updateTime on the given instance and returns that same instance typed as
	 * its subclass, so callers can pass it straight to save or set subclass fields afterwards.
	 */
	private static <T extends Video> T video(T v, String wid, String title, long updateTime) {
		v.wid = wid;
		v.title = title;
		v.updateTime = updateTime;
		return v;
	}

	/**
	 * Keeps the result's order, so comparing with Arrays.asList checks the DAO's ordering as well
	 * as its contents.
	 */
	private static List<String> wids(List<? extends Video> videos) {
		List<String> wids = new ArrayList<>();
		for (Video v : videos) {
			wids.add(v.wid);
		}
		return wids;
	}

	@Test
	public void historyKeepsOneRowPerWidNewestFirstAndByTime() {
		HisVideoDao dao = DaoManager.getDao(HisVideoDao.class);
		// A single row and a list of rows both go through save.
		dao.save(video(new HisVideo(), "a", "A", 100));
		dao.save(Arrays.asList(video(new HisVideo(), "b", "B", 200), video(new HisVideo(), "c", "C", 300)));
		HisVideo again = video(new HisVideo(), "a", "A2", 400);
		again.msec = 5000;
		// Saving wid "a" again at time 400 replaces the first "a" row rather than adding one:
		// getVideos lists a, c, b (newest updateTime first), and the stored row carries A2's title
		// and msec 5000.
		dao.save(again);

		assertEquals(Arrays.asList("a", "c", "b"), wids(dao.getVideos()));
		assertEquals("A2", dao.getForEq(HisVideo.class, "wid", "a").title);
		assertEquals(5000, dao.getForEq(HisVideo.class, "wid", "a").msec);
		// later bound included, earlier bound excluded
		assertEquals(Arrays.asList("c", "b"), wids(dao.getHisVideoBetweenSpecTime(300, 100)));
		// With -1 as the earlier bound, every row up to 400 comes back: a(400), c(300), b(200).
		assertEquals(Arrays.asList("a", "c", "b"), wids(dao.getHisVideoBetweenSpecTime(400, -1)));

		// Rows are deleted by wid for the given class, so only c is left.
		dao.deleteIds(Arrays.asList("a", "b"), HisVideo.class);
		assertEquals(Arrays.asList("c"), wids(dao.getVideos()));
	}

	@Test
	public void downloadedListsFilterStatusScanAndTitle() {
		OfflineVideoDao dao = OfflineVideoDao.getInstance();
		OfflineVideo done = video(new OfflineVideo(), "d", "it's done", 100);
		done.downloadStatus = OfflineVideo.STATUS_DOWNLOADED;
		OfflineVideo seen = video(new OfflineVideo(), "s", "seen done", 200);
		seen.downloadStatus = OfflineVideo.STATUS_DOWNLOADED;
		seen.scaned = 1;
		OfflineVideo loading = video(new OfflineVideo(), "l", "loading done", 300);
		loading.downloadStatus = 1;
		dao.save(Arrays.asList(done, seen, loading));

		// Only downloaded rows come back here, s(200) before d(100); l, with status 1, is left
		// out.
		assertEquals(Arrays.asList("s", "d"), wids(dao.getVideosForTitleLike("", false)));
		// The apostrophe in the pattern has to reach the query as text; only d's title holds it.
		assertEquals(Arrays.asList("d"), wids(dao.getVideosForTitleLike("it's", false)));
		// d is the only downloaded row with scaned unset: s is excluded by scaned = 1 and l by its
		// status.
		assertEquals(Arrays.asList("d"), wids(dao.getDownloadUnScanedList()));
		// All three rows come back whatever their status, newest first: l(300), s(200), d(100).
		assertEquals(Arrays.asList("l", "s", "d"), wids(dao.getDownloadVideos()));

		KeepVideoDao keeps = KeepVideoDao.getInstance();
		KeepVideo kept = video(new KeepVideo(), "k", "kept", 1);
		KeepVideo downloaded = video(new KeepVideo(), "k2", "downloaded", 2);
		downloaded.keepDownload = 1;
		keeps.save(Arrays.asList(kept, downloaded));
		// Only the row with keepDownload unset counts as uncopied.
		assertEquals(Arrays.asList("k"), wids(keeps.getUnCopyKeptVideos()));
		// Deleting the uncopied rows leaves just k2.
		keeps.delUnCopyKeptVideos(null);
		assertEquals(Arrays.asList("k2"), wids(keeps.getAll()));
	}

	@Test
	public void eventsBatchByReferUntilSentThenClean() {
		LdwEventDao dao = LdwEventDao.getInstance();
		dao.saveCountOf(new LdwEvent("w1", "c", "t", 1, "home"));
		dao.saveCountOf(new LdwEvent("w2", "c", "t", 2, "other"));
		// The third save returns the two "home" events, w1 first; w2's "other" refer keeps it out
		// of the batch.
		List<LdwEvent> batch = dao.saveCountOf(new LdwEvent("w3", "c", "t", 3, "home"));
		assertEquals(2, batch.size());
		assertEquals("w1", batch.get(0).wid);
		// One entry per refer among the unsent rows: home and other.
		assertEquals(2, dao.getBySendGroupByRefer().size());

		for (LdwEvent e : batch) {
			e.isSend = 1;
			// Each event is marked sent and written back, so the following queries see isSend = 1.
			dao.update(e);
		}
		assertTrue(dao.getBySend("home").isEmpty());
		// Only sent rows are removed, leaving w2, whose refer is the one group still unsent.
		dao.cleanBySend();
		assertEquals(1, dao.getAll().size());
		assertEquals("other", dao.getBySendGroupByRefer().get(0).refer);
	}

	@Test
	public void topicsCategoriesAndDynamicsFollowTheirStatus() {
		TopicDao topics = TopicDao.getInstance();
		Topic liked = new Topic();
		liked.cid = "t1";
		liked.status = 1;
		Topic other = new Topic();
		other.cid = "t2";
		topics.save(Arrays.asList(liked, other));
		// liked() is true only for status 1: t2 keeps the default status, and an unknown cid gives
		// false rather than an error.
		assertTrue(topics.liked("t1"));
		assertFalse(topics.liked("t2"));
		assertFalse(topics.liked("none"));
		assertEquals(1, topics.getLikedTopics().size());

		CategoryDao categories = DaoManager.getDao(CategoryDao.class);
		// Each row holds cid, fav and seq.
		for (String[] c : new String[][] {{"c1", "1", "0"}, {"c2", "0", "2"}, {"c3", "0", "1"}}) {
			Category category = new Category();
			category.cid = c[0];
			category.fav = Integer.parseInt(c[1]);
			category.seq = Integer.parseInt(c[2]);
			categories.save(category);
		}
		// Only the categories with fav 0 are returned, in ascending seq: c3 (seq 1) before c2 (seq
		// 2); c1, with fav 1, is left out.
		List<Category> others = categories.getOtherCategories();
		assertEquals("c3", others.get(0).cid);
		assertEquals("c2", others.get(1).cid);
		assertEquals(2, others.size());

		DynamicPicDao pics = DaoManager.getDao(DynamicPicDao.class);
		// Each row holds did, publishStatus, tryCount and createTime.
		String[][] rows = {{"sent", "0", "0", "1"}, {"givenUp", "2", "3", "2"}, {"failed", "2", "1", "3"}, {"sending", "1", "0", "4"}};
		for (String[] r : rows) {
			DynamicPic pic = new DynamicPic();
			pic.did = r[0];
			pic.publishStatus = Integer.parseInt(r[1]);
			pic.tryCount = Integer.parseInt(r[2]);
			pic.createTime = Long.parseLong(r[3]);
			pics.save(pic);
		}
		// Of the two rows with status 2, the one with tryCount 1 is returned and the one with 3 is
		// not.
		assertEquals("failed", pics.getFailDynamic().did);
		// Every row except "sent" (status 0) is listed, and "sending" (createTime 4, the newest)
		// comes first.
		assertEquals(3, pics.getNativeDynamicList().size());
		assertEquals("sending", pics.getNativeDynamicList().get(0).did);
		// did is the key, so after the delete, load finds nothing.
		pics.deleteByKey("failed");
		assertNull(pics.load("failed"));
	}

	@Test
	public void uploadingVideoQueriesCombineConditions() {
		UploadingVideoDao dao = DaoManager.getDao(UploadingVideoDao.class);
		// Each row holds uid, status, uploadTime and videoPath; the id is left to the DAO.
		Object[][] rows = {{"u1", 0, 10L, "/a"}, {"u1", 4, 30L, "/b"}, {"u1", 101, 40L, "/c"}, {"u2", 0, 20L, "/d"}, {"u1", 1, 50L, "/a"}};
		for (Object[] r : rows) {
			UploadingVideo v = new UploadingVideo();
			v.uid = (String) r[0];
			v.status = (Integer) r[1];
			v.uploadTime = (Long) r[2];
			v.videoPath = (String) r[3];
			dao.insert(v);
		}
		// Successive where calls are combined with AND: uid u1 without status 101 leaves times 10,
		// 30 and 50, newest first.
		List<UploadingVideo> mine = dao.queryBuilder().where(UploadingVideoDao.Properties.uid.eq("u1"))
				.where(UploadingVideoDao.Properties.status.notEq(101)).orderDesc(UploadingVideoDao.Properties.uploadTime).list();
		assertEquals(3, mine.size());
		assertEquals(50L, mine.get(0).uploadTime);
		// The OR group selects status 0 or 4, and the added uid condition drops u2's status-0 row,
		// leaving times 10 and 30.
		List<UploadingVideo> waiting = dao.queryBuilder()
				.whereOr(UploadingVideoDao.Properties.status.eq(0), UploadingVideoDao.Properties.status.eq(4))
				.where(UploadingVideoDao.Properties.uid.eq("u1")).list();
		assertEquals(2, waiting.size());
		// "/a" appears in two rows (u1 at time 10 and u1 at time 50).
		assertEquals(2, dao.queryBuilder().where(UploadingVideoDao.Properties.videoPath.eq("/a")).count());

		// The last entry of the descending list is the time-10 row.
		UploadingVideo first = mine.get(2);
		first.status = 13;
		dao.update(first);
		// update writes by id, so load(id) reads back the new status 13.
		assertEquals(13, dao.load(first.id).status);
		dao.delete(first);
		// One of the five inserted rows is gone.
		assertEquals(4, dao.getAll().size());
	}

	@Test
	public void anOlderDatabaseIsReadThroughDaoMasterAndMerged() {
		Application app = (Application) RuntimeEnvironment.getApplication();
		// A separate database file at schema version 1; the session built on it gives DAOs bound
		// to that file rather than to DaoManager's.
		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(app, "wq_general_child.db", 1);
		DaoSession old = new DaoMaster(helper.getWritableDatabase(), 1).newSession();
		old.getHisVideoDao().save(video(new HisVideo(), "x", "child", 10));
		old.getTopicDao().save(Arrays.asList(new Topic[] {topic("t9", 1)}), true);
		UserInfo child = new UserInfo();
		child.uid = "42";
		old.getUserInfoDao().saveOrUpdate(child);

		HisVideoDao his = DaoManager.getDao(HisVideoDao.class);
		// The default database already holds x (titled "adult") and y before the old rows are
		// merged in.
		his.save(video(new HisVideo(), "x", "adult", 5));
		his.save(video(new HisVideo(), "y", "adult", 6));
		// Merging the old rows replaces x rather than duplicating it, so there are 2 rows and x
		// now carries the old database's title.
		his.save(old.getHisVideoDao().getAll());
		DaoManager.getDao(TopicDao.class).save(old.getTopicDao().getAll(), true);

		assertEquals(2, his.getAll().size());
		assertEquals("child", his.getForEq(HisVideo.class, "wid", "x").title);
		assertTrue(TopicDao.getInstance().liked("t9"));
		assertEquals("42", old.getUserInfoDao().getUser().uid);
		// The user saved in the old database stays there; the merge shown here copies no user info
		// into the default store.
		assertNull(DaoManager.getDao(UserInfoDao.class).getUser());
	}

	private static Topic topic(String cid, int status) {
		Topic t = new Topic();
		t.cid = cid;
		t.status = status;
		return t;
	}
}
