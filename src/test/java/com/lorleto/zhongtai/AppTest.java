package com.lorleto.zhongtai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Runs the app against the shop server's stand-in in stubs/, as a user would. */
@RunWith(AppRunner.class)
public abstract class AppTest {
	static final String CARD_SHOP = "13800000001";
	static final String PLAIN_SHOP = "13900000002";
	static final String LONG_REMARK = "三十六个字的备注三十六个字的备注三十六个字的备注三十六个字的备注三十六个";

	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		ShopServer.start();
	}

	/**
	 * Lets the answers still on their way arrive, then ends the screens the test opened, as the
	 * system would, so that none answers or polls on into the next test.
	 */
	@After
	public void closeScreens() throws Exception {
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		for (ActivityController<?> screen : opened) {
			screen.close();
		}
		opened.clear();
	}

	/** Runs the main looper until the condition holds; fails after about ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent waitForStarted(Activity activity) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static void tap(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Logs in through the login screen and returns the main screen that it opens. */
	static MainActivity logIn(String mobile) throws Exception {
		LogingActivity login = open(LogingActivity.class, null);
		View screen = login.getWindow().getDecorView();
		type(screen, R.id.main_money_edit, mobile);
		type(screen, R.id.main_yanzheng_edit, checkCode(mobile));
		tap(screen, R.id.login_button);
		Intent main = waitForStarted(login);
		assertNotNull(main.getComponent());
		return open(MainActivity.class, main);
	}

	/** The check code that the server sends to the phone (the stand-in prints it and answers it). */
	static String checkCode(String mobile) throws Exception {
		return call("shops/getCheckCode", "mobile", mobile).getJSONObject("data").getString("checkCode");
	}

	/** Taps a dialog's button, as CustomDialog shows it. */
	static void tapDialog(String title, int button) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Calls the shop server directly, as the payer's phone or another client would. */
	static JSONObject call(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("https://www.shop-server.example/" + path)
				.openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		return new JSONObject(body.toString("UTF-8"));
	}
}
