/*
 * Checks the Session lifecycle in one pass. With no user, getCurUserInfo is null and getUserInfo
 * throws. A guest without a uid is returned but does not count as logged in. A user with a uid is
 * logged in, is the only stored user and matches only its own uid. Logout clears both the session
 * and the stored user.
 */
package com.belvilor.android.framework.session;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest {

	@Test
	public void guestIsNotLoggedInUserIsUntilLogoutAndNobodyIsIllegal() throws Exception {
		Session session = Session.getInstance();
		assertNull(session.getCurUserInfo());
		try {
			session.getUserInfo();
			fail("no user must be an IllegalUserException");
		} catch (IllegalUserException expected) {
		}

		UserInfo guest = new UserInfo();
		guest.profile = UserInfo.PROFILE_ADULT;
		session.login(guest);
		assertSame(guest, session.getUserInfo());
		assertFalse(session.isLogined());
		// isCurrentUser(null) is false while the guest, which has no uid set, is the current user.
		assertFalse(session.isCurrentUser(null));

		UserInfo user = new UserInfo();
		user.uid = "u1";
		user.profile = UserInfo.PROFILE_ADULT;
		session.login(user);
		assertTrue(session.isLogined());
		assertTrue(session.isCurrentUser("u1"));
		assertFalse(session.isCurrentUser("u2"));
		// the stored session user replaced the guest
		assertEquals(1, DaoManager.getDao(UserInfoDao.class).getAll().size());
		assertEquals("u1", DaoManager.getDao(UserInfoDao.class).getUser().uid);

		session.logout();
		assertNull(session.getCurUserInfo());
		assertFalse(session.isCurrentUser("u1"));
		// After logout the DAO holds no user either, not just the in-memory session.
		assertNull(DaoManager.getDao(UserInfoDao.class).getUser());
	}
}
