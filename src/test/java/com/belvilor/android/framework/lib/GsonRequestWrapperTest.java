/*
 * Robolectric tests of GsonRequestWrapper against local HTTP servers. A Probe subclass records
 * which callback ran, with its status or parsed answer, and await polls for that while idling the
 * main looper. The cases cover parsing into @Expose fields, a 404 and a 401.
 */
package com.belvilor.android.framework.lib;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.stubs.ApiServer;
import com.google.gson.annotations.Expose;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonRequestWrapperTest {

	public static class Hosts {
		@Expose
		public String api;
		public String stat;
	}

	/** What a request reported: "success", "error" or "auth", and the status and answer. */
	static class Probe<T> extends GsonRequestWrapper<T> {
		final String mUrl;
		String outcome;
		int status;
		T answer;

		Probe(String url) {
			mUrl = url;
		}

		@Override
		protected String generalUrl() {
			return mUrl;
		}

		@Override
		protected void onSuccess(T response) {
			outcome = "success";
			answer = response;
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			outcome = "error";
			status = errorCode;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			outcome = "auth";
			status = errorCode;
		}

		Probe<T> await() throws InterruptedException {
			for (int i = 0; i < 500 && outcome == null; i++) {
				Thread.sleep(10);
				// Each pass runs whatever is queued on the main looper, so callbacks posted there
				// are delivered while the test thread waits.
				shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}
	}

	private ApiServer mServer;
	private String mBase;

	@Before
	public void setUp() {
		// Port 0 lets the system choose a free port, and mBase is built from the port actually
		// bound.
		mServer = ApiServer.start(0);
		mBase = "http://127.0.0.1:" + mServer.getPort() + "/";
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void answerIsReadIntoTheClassByItsExposedFields() throws Exception {
		Probe<Hosts> probe = new Probe<Hosts>(mBase + "hosts.json");
		probe.start(Hosts.class);
		probe.await();
		assertEquals("success", probe.outcome);
		// The stub's hosts.json gives the server's own base URL as api.
		assertEquals(mBase, probe.answer.api);
		// not @Expose: left out like every field the contents do not mark
		assertNull(probe.answer.stat);
	}

	@Test
	public void unknownPathIsAnErrorWithItsStatus() throws Exception {
		Probe<Hosts> probe = new Probe<Hosts>(mBase + "no/such.json");
		probe.start(Hosts.class);
		assertEquals("error", probe.await().outcome);
		assertEquals(404, probe.status);
	}

	@Test
	public void unauthorizedGoesToAuthFailureNotError() throws Exception {
		HttpServer denying = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with 401 and a small JSON body whose length is sent in the header.
		denying.createContext("/", ex -> {
			byte[] body = "{\"success\":false}".getBytes("UTF-8");
			ex.sendResponseHeaders(401, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		denying.start();
		try {
			Probe<String> probe = new Probe<String>("http://127.0.0.1:" + denying.getAddress().getPort() + "/x.json") {
				@Override
				protected boolean needRetry() {
					return false;
				}
			};
			probe.start(String.class);
			assertEquals("auth", probe.await().outcome);
			assertEquals(401, probe.status);
		} finally {
			// Stops the extra server with no delay, even when an assert fails.
			denying.stop(0);
		}
	}
}
