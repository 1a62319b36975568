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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lorleto.zhongtai.tools.AccountUtil;

import org.junit.Test;

public class CashierTest extends AppTest {

	/** Fills in 收银台 and taps 提交; returns the intent of the receivables screen it opens. */
	static Intent createBill(MainActivity main, String amount, String card, String remark) throws Exception {
		View screen = main.getWindow().getDecorView();
		type(screen, R.id.main_edit_number, amount);
		type(screen, R.id.main_money_edit, card);
		type(screen, R.id.main_edit_beizhu, remark);
		tap(screen, R.id.submit_button);
		return waitForStarted(main);
	}

	/** A bill made, and as far as given paid and settled, by the server's other clients. */
	static String serverBill(Context user, String amount, String type, String payment, String gathering)
			throws Exception {
		String userId = AccountUtil.getAccountId(user), token = AccountUtil.getToken(user);
		String billCode = call("shops/createBill", "userId", userId, "token", token, "amount", amount,
				"cardCode", "1234567890123456", "type", type, "remark", "").getString("billCode");
		if (payment != null) {
			call("pay", "billCode", billCode, "mobile", "13711112222", "balancePay", payment);
		}
		if (gathering != null) {
			call("shops/saveTradeResult", "userId", userId, "token", token, "billCode", billCode,
					"gatheringFlag", gathering);
		}
		return billCode;
	}

	static String tradeStatus(Context user, String billCode) throws Exception {
		return call("shops/getBillDetail", "userId", AccountUtil.getAccountId(user), "token",
				AccountUtil.getToken(user), "billCode", billCode).getString("tradeStatus");
	}

	static MneyReceivables openReceivables(Context user, String billCode) {
		AccountUtil.saveBillCode(user, billCode);
		return open(MneyReceivables.class, new Intent().putExtra("billCode", billCode).putExtra("qrcode", billCode + ".png"));
	}

	@Test
	public void tabsAndSwipesShowTheirPages() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		View screen = main.getWindow().getDecorView();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		tap(screen, R.id.rb_hasbeenused);
		waitFor(() -> pager.getCurrentItem() == 1 && text(screen, R.id.tv_header_title).equals("账单管理"));
		tap(screen, R.id.rb_expired);
		waitFor(() -> pager.getCurrentItem() == 2 && text(screen, R.id.tv_header_title).equals("个人中心"));
		pager.setCurrentItem(0);
		waitFor(() -> ((RadioButton) screen.findViewById(R.id.rb_notused)).isChecked()
				&& text(screen, R.id.tv_header_title).equals("收银台"));
		pager.setCurrentItem(1);
		waitFor(() -> ((RadioButton) screen.findViewById(R.id.rb_hasbeenused)).isChecked());
	}

	@Test
	public void aBillIsCreatedAndItsReceivablesScreenShown() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		View page = main.getWindow().getDecorView();
		tap(page, R.id.rb_recharge);
		Intent receivables = createBill(main, "12.5", "ABCD1234efgh5678", "加满");
		assertEquals(MneyReceivables.class.getName(), receivables.getComponent().getClassName());
		String billCode = receivables.getStringExtra("billCode");
		assertEquals(billCode, AccountUtil.getBillCode(main));
		assertEquals("0", tradeStatus(main, billCode));

		Activity shown = open(MneyReceivables.class, receivables);
		View screen = shown.getWindow().getDecorView();
		assertEquals(billCode, text(screen, R.id.rec_bh_number));
		assertEquals(receivables.getStringExtra("tradeCode"), text(screen, R.id.rec_jym_number));
		assertEquals("ABCD1234efgh5678", text(screen, R.id.rec_kh_number));
		assertEquals("充值", text(screen, R.id.rec_lx_number));
		assertEquals("12.50元", text(screen, R.id.rec_je_number));
		assertEquals("加满", text(screen, R.id.rec_bz_number));
		waitFor(() -> ((ImageView) screen.findViewById(R.id.img_qrcode)).getDrawable() != null);
		shown.finish();

		shadowOf(main).receiveResult(receivables, 101, new Intent());
		assertEquals("", text(page, R.id.main_edit_number));
		assertEquals("", text(page, R.id.main_money_edit));
		assertTrue(((RadioButton) page.findViewById(R.id.rb_consumption)).isChecked());
	}

	@Test
	public void aShopWithoutCardsHidesTheCardRows() throws Exception {
		MainActivity main = logIn(PLAIN_SHOP);
		assertEquals(View.GONE, main.findViewById(R.id.lin_card_consumption).getVisibility());
		Intent receivables = createBill(main, "8", "", "");
		View screen = open(MneyReceivables.class, receivables).getWindow().getDecorView();
		assertEquals(View.GONE, screen.findViewById(R.id.rec_kh_number).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rec_bill_lx_number).getVisibility());
		assertEquals("8.00元", text(screen, R.id.rec_je_number));
	}

	@Test
	public void aBillIsRefusedForABadCardALongRemarkOrABadAmount() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		View screen = main.getWindow().getDecorView();
		type(screen, R.id.main_edit_number, "10");
		type(screen, R.id.main_money_edit, "123456789012345");
		tap(screen, R.id.submit_button);
		waitForToast("卡号为16位的数字");

		type(screen, R.id.main_money_edit, "1234567890123456");
		type(screen, R.id.main_edit_beizhu, LONG_REMARK);
		tap(screen, R.id.submit_button);
		waitForToast("备注信息最多输入35字");

		type(screen, R.id.main_edit_beizhu, "");
		type(screen, R.id.main_edit_number, "");
		tap(screen, R.id.submit_button);
		waitForToast("请输入正确的金额");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theAmountFieldKeepsItsRulesWhileTyping() throws Exception {
		View screen = logIn(CARD_SHOP).getWindow().getDecorView();
		String[][] typed = {{"1234567", "999999"}, {"12345678", "999999"}, {".5", "0.5"}, {"05", "0"}, {"1.234", "1.23"}, {"999999.99", "999999.99"}};
		for (String[] amount : typed) {
			type(screen, R.id.main_edit_number, amount[0]);
			assertEquals(amount[0], amount[1], text(screen, R.id.main_edit_number));
		}
		type(screen, R.id.main_edit_beizhu, "十二个字的备注写在这里了");
		assertEquals("(12/35)", text(screen, R.id.main_mon_beizhu));
	}

	@Test
	public void aPaidBillOpensTheConfirmationScreen() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		Intent receivables = createBill(main, "12.5", "1234567890123456", "");
		Activity shown = open(MneyReceivables.class, receivables);
		call("pay", "billCode", receivables.getStringExtra("billCode"), "mobile", "13711112222", "balancePay", "2");
		Intent confirmation = waitForStarted(shown);
		assertTrue(shown.isFinishing());
		assertEquals(ConfirmationReceipt.class.getName(), confirmation.getComponent().getClassName());
		assertEquals("0", confirmation.getStringExtra("pageType"));
		View screen = open(ConfirmationReceipt.class, confirmation).getWindow().getDecorView();
		assertEquals("13711112222", text(screen, R.id.bus_ren_number));
		assertEquals("12.50元", text(screen, R.id.bus_je_number));
		assertEquals("2.00元", text(screen, R.id.bus_ye_number));
		assertEquals("10.50元", text(screen, R.id.bus_xx_number));
		assertEquals("消费", text(screen, R.id.bus_lx_number));
	}

	@Test
	public void pollingClosesTheScreenForCancelledCompletedAndClosedBills() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		String[][] outcomes = {{null, null, "交易已取消"}, {"0", "1", "交易已完成"}, {"0", "0", "交易已关闭"}};
		for (String[] outcome : outcomes) {
			String billCode = serverBill(main, "5", "1", outcome[0], outcome[1]);
			if (outcome[0] == null) {
				call("pay", "billCode", billCode, "cancel", "1");
			}
			Activity shown = openReceivables(main, billCode);
			waitForToast(outcome[2]);
			assertTrue(shown.isFinishing());
			assertNull(shadowOf(shown).getNextStartedActivity());
		}
	}

	@Test
	public void aLongWaitAsksWhetherToGoOn() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		MneyReceivables shown = openReceivables(main, serverBill(main, "5", "1", null, null));
		shown.pollCount = 20;
		tapDialog("等待时间较长，需要继续吗", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shown.pollCount > 0);
		assertFalse(shown.isFinishing());
		shown.pollCount = 20;
		tapDialog("等待时间较长，需要继续吗", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void confirmingOrCancellingAReceiptSettlesTheBill() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		String[][] buttons = {{"" + R.id.bus_cg_button, "收款成功", "3"}, {"" + R.id.bus_sb_button, "取消收款成功", "4"}};
		for (String[] button : buttons) {
			String billCode = serverBill(main, "5", "1", "0", null);
			Activity receipt = open(ConfirmationReceipt.class,
					new Intent().putExtra("pageType", "0").putExtra("billCode", billCode));
			tap(receipt.getWindow().getDecorView(), Integer.parseInt(button[0]));
			waitForToast(button[1]);
			assertTrue(receipt.isFinishing());
			assertEquals(button[2], tradeStatus(main, billCode));
		}
	}

	@Test
	public void aReceiptOpenedFromTheListLoadsTheBillFirst() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		String billCode = serverBill(main, "20", "2", "5", null);
		Activity receipt = open(ConfirmationReceipt.class,
				new Intent().putExtra("pageType", "1").putExtra("billCode", billCode));
		View screen = receipt.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.bus_je_number).equals("20.00元"));
		assertEquals("15.00元", text(screen, R.id.bus_xx_number));
		assertEquals("充值", text(screen, R.id.bus_lx_number));
		tap(screen, R.id.bus_cg_button);
		waitFor(receipt::isFinishing);
		assertEquals(101, shadowOf(receipt).getResultCode());
		assertEquals("3", tradeStatus(main, billCode));
	}

	@Test
	public void amountAndCardRules() {
		for (String good : new String[] {"0", "0.5", "12", "12.34", "12."}) {
			assertTrue(good, MoneyFragment.isNumber(good));
		}
		for (String bad : new String[] {"01", "1.234", ".5", "1a", ""}) {
			assertFalse(bad, MoneyFragment.isNumber(bad));
		}
		MoneyFragment page = new MoneyFragment();
		assertTrue(page.iscardNumber("ABCD1234efgh5678"));
		assertFalse(page.iscardNumber("123456789012345"));
		assertFalse(page.iscardNumber("1234-56789012345"));
	}
}
