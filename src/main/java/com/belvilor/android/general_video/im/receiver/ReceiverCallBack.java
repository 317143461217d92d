/*
 * Hook that gets the whole matched Intent, extras included, from FriendChangeReceiver.
 */
package com.belvilor.android.general_video.im.receiver;

import android.content.Intent;

public interface ReceiverCallBack {

	public void onReceiverCallBack(Intent intent);

}
