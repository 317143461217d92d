/*
 * Holds the process's Application instance, set in onCreate, and lazily builds the one Volley
 * RequestQueue that the request wrappers add to. It also reports whether a service class is
 * running and reads the app's version name.
 */
package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * 应用基类: the app context for the framework, and the Volley queue every request goes through.
 */
public class Application extends android.app.Application {

	private static Application mInstance;

	private RequestQueue mRequestQueue;

	public static Application getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other app code runs, so getInstance returns null only before onCreate.
		mInstance = this;
	}

	/**
	 * 服务是否在运行 (className: the service's full class name)
	 */
	public static boolean isRuningService(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so none is missed by a size cap.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Synchronized so concurrent first calls still build just one queue.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string, not null, when the package lookup fails.
			return "";
		}
	}
}
