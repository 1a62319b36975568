package com.lorleto.zhongtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.tools.BaseTools;
import com.lorleto.zhongtai.tools.CheckUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class LoginTest extends AppTest {

	static void assertDialsTheHotline(Intent call) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void launcherShowsTheLoginScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LogingActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = open(LogingActivity.class, launch);
		assertEquals("用户登录", text(login.getWindow().getDecorView(), R.id.tv_header_title));
	}

	@Test
	public void checkCodeIsSentAndTheButtonCountsDown() throws Exception {
		View screen = open(LogingActivity.class, null).getWindow().getDecorView();
		type(screen, R.id.main_money_edit, CARD_SHOP);
		tap(screen, R.id.login_register_get);
		waitFor(() -> text(screen, R.id.login_register_get).equals("59秒"));
		waitFor(() -> text(screen, R.id.login_register_get).equals("58秒"));
	}

	@Test
	public void checkCodeIsRefusedForEmptyBadAndUnknownPhones() throws Exception {
		Activity login = open(LogingActivity.class, null);
		View screen = login.getWindow().getDecorView();
		tap(screen, R.id.login_register_get);
		tap(screen, R.id.login_register_get);
		waitForToast("请输入手机号");
		assertEquals(1, ShadowToast.shownToastCount());

		Thread.sleep(1000); // a second tap within the double-click interval is dropped
		type(screen, R.id.main_money_edit, "12345678901");
		tap(screen, R.id.login_register_get);
		waitForToast("输入合理的手机号");

		Thread.sleep(1000);
		type(screen, R.id.main_money_edit, "13700000000");
		tap(screen, R.id.login_register_get);
		tapDialog("您还未加入示例商户联盟，如有意向可拨打客服热线沟通咨询！", DialogInterface.BUTTON_POSITIVE);
		assertDialsTheHotline(waitForStarted(login));
	}

	@Test
	public void logInSavesTheAccountAndOpensTheCashier() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		assertEquals("示例加油站", AccountUtil.getShopName(main));
		assertEquals("1", AccountUtil.getType(main));
		assertEquals("S001", AccountUtil.getShopId(main));
		assertEquals(1, call("shops/getUserInfo", "userId", AccountUtil.getAccountId(main),
				"token", AccountUtil.getToken(main)).getInt("status"));
		assertEquals("收银台", text(main.getWindow().getDecorView(), R.id.tv_header_title));
	}

	@Test
	public void logInIsRefusedForAWrongCodeAShortCodeOrABadPhone() throws Exception {
		Activity login = open(LogingActivity.class, null);
		View screen = login.getWindow().getDecorView();
		type(screen, R.id.main_money_edit, PLAIN_SHOP);
		type(screen, R.id.main_yanzheng_edit, "12");
		tap(screen, R.id.login_button);
		waitForToast("请输入验证码");

		String code = checkCode(PLAIN_SHOP);
		type(screen, R.id.main_yanzheng_edit, code.equals("000000") ? "111111" : "000000");
		tap(screen, R.id.login_button);
		waitForToast("验证码错误");

		type(screen, R.id.main_money_edit, "1390000000");
		tap(screen, R.id.login_button);
		waitForToast("手机号格式不正确");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AccountUtil.getToken(login));
	}

	@Test
	public void aLoginTheServerNeverAnswersClosesItsLoadingDialog() throws Exception {
		Activity login = open(LogingActivity.class, null);
		View screen = login.getWindow().getDecorView();
		type(screen, R.id.main_money_edit, CARD_SHOP);
		type(screen, R.id.main_yanzheng_edit, checkCode(CARD_SHOP));
		ShopServer.stop();
		tap(screen, R.id.login_button);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void partnerIntroOpensAndTheHotlineDials() throws Exception {
		Activity login = open(LogingActivity.class, null);
		View screen = login.getWindow().getDecorView();
		tap(screen, R.id.lin_cooperationdes);
		Intent intro = waitForStarted(login);
		Activity description = open(CooperationDescription.class, intro);
		assertEquals("合作伙伴介绍", text(description.getWindow().getDecorView(), R.id.tv_header_title));
		tap(description.getWindow().getDecorView(), R.id.top_back);
		assertTrue(description.isFinishing());

		tap(screen, R.id.lin_customerservicehotline);
		assertDialsTheHotline(waitForStarted(login));
	}

	@Test
	public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		String userId = AccountUtil.getAccountId(main);
		String token = AccountUtil.getToken(main);
		View screen = main.getWindow().getDecorView();
		tap(screen, R.id.rb_expired);
		waitFor(() -> screen.findViewById(R.id.percen_login_button) != null);
		tap(screen, R.id.percen_login_button);
		tapDialog("您是否要退出登录？", DialogInterface.BUTTON_POSITIVE);
		Intent login = waitForStarted(main);
		assertEquals(LogingActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(AccountUtil.getToken(main));
		assertEquals(-2, call("shops/getUserInfo", "userId", userId, "token", token).getInt("status"));
	}

	@Test
	public void anExpiredSessionAsksToLogInAgain() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		call("shops/logout", "userId", AccountUtil.getAccountId(main));
		View screen = main.getWindow().getDecorView();
		type(screen, R.id.main_edit_number, "10");
		type(screen, R.id.main_money_edit, "1234567890123456");
		tap(screen, R.id.submit_button);
		tapDialog("登录已失效，请重新登录", DialogInterface.BUTTON_POSITIVE);
		Intent login = waitForStarted(main);
		assertEquals(LogingActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(AccountUtil.getToken(main));
	}

	@Test
	public void phoneNumberRules() {
		for (String good : new String[] {"13012345678", "15912345678", "19912345678"}) {
			assertTrue(good, CheckUtil.isMobileNO(good) && BaseTools.isPhoneNumber(good));
		}
		for (String bad : new String[] {"12912345678", "1391234567", "139123456789", "139-1234567", "1391234567a"}) {
			assertFalse(bad, CheckUtil.isMobileNO(bad));
		}
		assertTrue(BaseTools.isPhoneNumber("12912345678"));
		assertFalse(BaseTools.isPhoneNumber("1391234567"));
		assertFalse(BaseTools.isPhoneNumber("139-1234567"));
	}
}
