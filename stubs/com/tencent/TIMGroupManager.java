/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * The groups of this process, kept in memory: id, name, owner and each member's receive option.
 * Calls act for the signed-in user and answer on the main thread: they fail when nobody is
 * signed in, the group is unknown, the user is no member, or (removing members) not the owner.
 * A group name holding one of the server's forbidden words (sForbiddenWords) is refused.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {

	static final int ERR_NO_GROUP = 10010;
	static final int ERR_NOT_MEMBER = 10007;
	static final int ERR_SENSITIVE = 80001;

	/** The IM server's forbidden words, set by the run. */
	public static final List<String> sForbiddenWords = new ArrayList<String>();

	/** Told of each member who quits a group (groupId, user), set by the run's server. */
	public static java.util.function.BiConsumer<String, String> sOnQuit;
	/** Told of each member who joins a group (groupId, user), after the join's answer, set by the run's server. */
	public static java.util.function.BiConsumer<String, String> sOnJoin;

	private static final TIMGroupManager sInstance = new TIMGroupManager();

	private static class Group {
		String mName;
		String mOwner;
		final Map<String, TIMGroupReceiveMessageOpt> mMembers = new LinkedHashMap<String, TIMGroupReceiveMessageOpt>();
	}

	private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
	private int mLastId;

	public static TIMGroupManager getInstance() {
		return sInstance;
	}

	/** Creates a group owned by the signed-in user, with the members named; answers its id. */
	public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
		String user = TIMManager.getInstance().getLoginUser();
		if (user == null) {
			fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		Group group = new Group();
		group.mName = name;
		group.mOwner = user;
		group.mMembers.put(user, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
		for (String member : members) {
			group.mMembers.put(member, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
		}
		String id = type + "#" + (++mLastId);
		mGroups.put(id, group);
		answer(cb, id);
	}

	/** The groups the signed-in user belongs to. */
	public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
		String user = TIMManager.getInstance().getLoginUser();
		if (user == null) {
			fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		List<TIMGroupBaseInfo> list = new ArrayList<TIMGroupBaseInfo>();
		for (Map.Entry<String, Group> e : mGroups.entrySet()) {
			if (e.getValue().mMembers.containsKey(user)) {
				list.add(new TIMGroupBaseInfo(e.getKey(), e.getValue().mName));
			}
		}
		answer(cb, list);
	}

	public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
		Group group = memberOf(groupId, cb);
		if (group != null) {
			answer(cb, new TIMGroupSelfInfo(group.mMembers.get(TIMManager.getInstance().getLoginUser())));
		}
	}

	public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
		Group group = memberOf(groupId, cb);
		if (group != null) {
			group.mMembers.put(TIMManager.getInstance().getLoginUser(), opt);
			answer(cb, null);
		}
	}

	/** Renames the group; the other members get a ModifyGroupInfo tip in its conversation. */
	public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
		Group group = memberOf(groupId, cb);
		for (String word : group == null ? Collections.<String>emptyList() : sForbiddenWords) {
			if (name.contains(word)) {
				fail(cb, ERR_SENSITIVE, "sensitive word " + word);
				return;
			}
		}
		if (group != null) {
			group.mName = name;
			answer(cb, null);
			final TIMMessage tip = new TIMMessage();
			tip.addElement(new TIMGroupTipsElem(TIMGroupTipsType.ModifyGroupInfo));
			tip.stamp(null, TIMManager.getInstance().getLoginUser());
			final String id = groupId;
			TIMManager.post(new Runnable() {
				@Override
				public void run() {
					TIMManager.getInstance().deliver(tip, TIMConversationType.Group, id);
				}
			});
		}
	}

	/** Joins the signed-in user to a group; a live room's chat group, kept by the server, is opened here on its first join. */
	public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
		String user = TIMManager.getInstance().getLoginUser();
		if (user == null) {
			fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		Group group = mGroups.get(groupId);
		if (group == null) {
			group = new Group();
			group.mName = groupId;
			group.mOwner = "";
			mGroups.put(groupId, group);
		}
		group.mMembers.put(user, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
		answer(cb, null);
		if (sOnJoin != null) {
			sOnJoin.accept(groupId, user);
		}
	}

	public void quitGroup(String groupId, TIMCallBack cb) {
		Group group = memberOf(groupId, cb);
		if (group != null) {
			group.mMembers.remove(TIMManager.getInstance().getLoginUser());
			if (sOnQuit != null) {
				sOnQuit.accept(groupId, TIMManager.getInstance().getLoginUser());
			}
			answer(cb, null);
		}
	}

	/** The owner removes members; each result is 1 when the user was a member, else 0. */
	public void deleteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
		Group group = memberOf(groupId, cb);
		if (group == null) {
			return;
		}
		if (!group.mOwner.equals(TIMManager.getInstance().getLoginUser())) {
			fail(cb, ERR_NOT_MEMBER, "only the owner removes members");
			return;
		}
		List<TIMGroupMemberResult> results = new ArrayList<TIMGroupMemberResult>();
		for (String member : members) {
			results.add(new TIMGroupMemberResult(member, group.mMembers.remove(member) != null ? 1 : 0));
		}
		answer(cb, results);
	}

	/**
	 * The IM server's own side (what the app's server asks of Tencent's REST API), used by the
	 * API server stand-in: sets a group's name, owner and members, keeping each known member's
	 * receive option.
	 */
	public synchronized void putGroup(String groupId, String name, String owner, Collection<String> members) {
		Group group = mGroups.get(groupId);
		if (group == null) {
			group = new Group();
			mGroups.put(groupId, group);
		}
		group.mName = name;
		group.mOwner = owner;
		group.mMembers.keySet().retainAll(members);
		for (String member : members) {
			if (!group.mMembers.containsKey(member)) {
				group.mMembers.put(member, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
			}
		}
	}

	/** The IM server's own side: the members of a group, in joining order (none when unknown). */
	public synchronized List<String> getMembers(String groupId) {
		return new ArrayList<String>(members(groupId));
	}

	/** The IM server's own side: a group's name, as last set (null when unknown). */
	public synchronized String getName(String groupId) {
		Group group = mGroups.get(groupId);
		return group == null ? null : group.mName;
	}

	/** The members of a group (none when unknown). */
	Set<String> members(String groupId) {
		Group group = mGroups.get(groupId);
		return group == null ? Collections.<String>emptySet() : group.mMembers.keySet();
	}

	/** The members of a group who take its messages. */
	List<String> receivers(String groupId) {
		List<String> list = new ArrayList<String>();
		Group group = mGroups.get(groupId);
		if (group != null) {
			for (Map.Entry<String, TIMGroupReceiveMessageOpt> e : group.mMembers.entrySet()) {
				if (e.getValue() != TIMGroupReceiveMessageOpt.NotReceive) {
					list.add(e.getKey());
				}
			}
		}
		return list;
	}

	/** The group, when the signed-in user is one of its members; else cb gets the error and null is returned. */
	private Group memberOf(String groupId, Object cb) {
		String user = TIMManager.getInstance().getLoginUser();
		Group group = mGroups.get(groupId);
		if (user == null) {
			fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
		} else if (group == null) {
			fail(cb, ERR_NO_GROUP, "no group " + groupId);
		} else if (!group.mMembers.containsKey(user)) {
			fail(cb, ERR_NOT_MEMBER, "not a member of group " + groupId);
		} else {
			return group;
		}
		return null;
	}

	/** Answers a TIMCallBack (value ignored) or a TIMValueCallBack on the main thread. */
	@SuppressWarnings("unchecked")
	private static void answer(final Object cb, final Object value) {
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				if (cb instanceof TIMCallBack) {
					((TIMCallBack) cb).onSuccess();
				} else {
					((TIMValueCallBack<Object>) cb).onSuccess(value);
				}
			}
		});
	}

	private static void fail(final Object cb, final int code, final String desc) {
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				if (cb instanceof TIMCallBack) {
					((TIMCallBack) cb).onError(code, desc);
				} else {
					((TIMValueCallBack<?>) cb).onError(code, desc);
				}
			}
		});
	}
}
