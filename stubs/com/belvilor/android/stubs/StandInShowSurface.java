// Stand-in: the GL surface and renderer of the room's show (libGDX's Android backend and the GPU; this host has no GL).
package com.belvilor.android.stubs;

import android.content.Context;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.esotericsoftware.spine.Skeleton;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GL surface and renderer that show a libGDX application inside an Android view
 * (libGDX's Android backend, the GPU): this host has no GL. The application runs through the served
 * headless backend (libGDX's own loop on its own thread, files from disk), and GL calls go to a GL
 * that does nothing and answers 0, so the application is created, reads its files, decodes its
 * textures, updates every frame and is disposed for real, and draws nothing. draw() keeps the
 * skeletons that the last whole frame handed it.
 */
public class StandInShowSurface extends View {

	private final HeadlessApplication mApplication;
	private List<Skeleton> mFrame = new ArrayList<>();
	private volatile List<Skeleton> mLastFrame = Collections.emptyList();

	public StandInShowSurface(Context context, final ApplicationListener listener) {
		super(context);
		useNoGl();
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 30;
		mApplication = new HeadlessApplication(new ApplicationListener() {
			@Override
			public void create() {
				useNoGl();
				listener.create();
			}

			@Override
			public void resize(int width, int height) {
				listener.resize(width, height);
			}

			@Override
			public void render() {
				mFrame = new ArrayList<>();
				listener.render();
				mLastFrame = mFrame;
			}

			@Override
			public void pause() {
				listener.pause();
			}

			@Override
			public void resume() {
				listener.resume();
			}

			@Override
			public void dispose() {
				listener.dispose();
			}
		}, config);
	}

	private static void useNoGl() {
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
				});
	}

	public Application getApplication() {
		return mApplication;
	}

	/** The renderer's draw call: renders nothing. */
	public void draw(Skeleton skeleton) {
		mFrame.add(skeleton);
	}

	public List<Skeleton> getLastFrame() {
		return mLastFrame;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mApplication.exit();
	}
}
