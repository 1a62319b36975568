/*
 * Drives the bill list, bill details, personal centre, head image and team recommendation screens
 * through a logged-in main screen against the shop server, checking what the user sees and which
 * screens start. Each test creates its bills and recommendations on the server with serverBill or
 * call before opening a list, so every list loads known rows. The list helpers count the
 * PullListView's header at position 0 and its footer at the last position, so data rows start at
 * 1. MediaStoreProvider answers the album path's lookups from the static photo file that a test
 * sets.
 */
package com.lorleto.zhongtai;

import static com.lorleto.zhongtai.CashierTest.serverBill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorleto.zhongtai.tools.AccountUtil;
import com.lorleto.zhongtai.view.PullListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BillsTest extends AppTest {

	/**
	 * Logs in afresh, then switches the main screen to the tab with the given radio button id.
	 */
	static MainActivity openTab(String mobile, int tab) throws Exception {
		MainActivity main = logIn(mobile);
		tap(main.getWindow().getDecorView(), tab);
		return main;
	}

	/** The list once it shows more rows than its header and footer. */
	static ListView shownList(View screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.zhongtai_list_bill);
		// An empty list stays at a count of 2, so waiting on it fails after about ten seconds.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	static View row(ListView list, int position) {
		// With no convertView a fresh view is built, so the texts come from the adapter's current
		// data whether or not the row is on screen. Position 0 gives the header's holder.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Moves in 10 px steps. PullListView grows the header by half of each step, and the first move
	 * gives 0 since the finger starts at y 10. So a 60 px pull reaches 5 × 5 = 25 px, and a 400 px
	 * pull reaches 39 × 5 = 195 px.
	 */
	static void pull(ListView list, int distance) throws Exception {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y <= distance; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, distance, 0));
	}

	@Test
	public void billListShowsTheShopsBillsNewestFirstWithTheirStates() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		// The third and fourth values go to serverBill; the expected rows pair null,null with 待支付,
		// 0,null with 待确认 and 0,1 with 交易完成.
		String[][] bills = {{"3.00", "0", "1"}, {"4.00", "0", null}, {"5.00", null, null}};
		for (String[] bill : bills) {
			serverBill(main, bill[0], "1", bill[1], bill[2]);
		}
		tap(main.getWindow().getDecorView(), R.id.rb_hasbeenused);
		ListView list = shownList(main.getWindow().getDecorView());
		// Newest first: the 5.00 bill, created last, sits at position 1 right below the header.
		String[][] rows = {{"5.00元", "待支付"}, {"4.00元", "待确认"}, {"3.00元", "交易完成"}};
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i + 1);
			assertEquals(rows[i][0], text(row, R.id.tv_amount));
			assertEquals(rows[i][1], text(row, R.id.tv_tradestatus));
			assertEquals("张三", text(row, R.id.tv_createdby));
			// Only the 待支付 row is red; the other states share the tab_item_press colour.
			int colour = main.getResources().getColor(i == 0 ? R.color.red : R.color.tab_item_press);
			assertEquals(colour, ((TextView) row.findViewById(R.id.tv_tradestatus)).getCurrentTextColor());
		}
		assertEquals("13711112222", text(row(list, 2), R.id.tv_mobile));
	}

	@Test
	public void theListPagesByTwentyAndRefreshesWhenPulled() throws Exception {
		MainActivity main = logIn(PLAIN_SHOP);
		// Twenty-one bills make one full page of 20 and a second page of one.
		for (int i = 0; i < 21; i++) {
			serverBill(main, "1", "2", null, null);
		}
		tap(main.getWindow().getDecorView(), R.id.rb_hasbeenused);
		PullListView list = (PullListView) shownList(main.getWindow().getDecorView());
		// The first page's 20 rows plus the header and footer.
		assertEquals(20 + 2, list.getAdapter().getCount());
		// This entry is the PullListView's own footer TextView, so clicking it starts a load-more.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network the load-more is refused with a toast.
		shadowOf(network).setActiveNetworkInfo(null);
		footer.performClick();
		waitForToast("网络未连接，请连接后重试");
		shadowOf(network).setActiveNetworkInfo(connected);
		footer.performClick(); // asks for page 1 again, not page 2
		// The second page's single bill brings the count to 23, and the footer text goes back to
		// 加载更多 once loading stops.
		waitFor(() -> list.getAdapter().getCount() > 22);
		assertEquals("加载更多", ((TextView) footer).getText().toString());
		// Keeps loading pages until the app reports the last one, with at most 100 tries; each
		// round waits for the answer and runs the main looper.
		for (int pages = 0; !"已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()); pages++) {
			assertTrue(pages < 100);
			footer.performClick();
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
		}

		int before = list.getAdapter().getCount();
		TextView header = (TextView) ((ViewGroup) row(list, 0)).getChildAt(0);
		// This bill can only appear through a refresh.
		serverBill(main, "2", "2", null, null);
		// The header reaches 25 px, short of READY_HEIGHT 60, so it springs back to 0 and nothing
		// is fetched.
		pull(list, 60);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(before, list.getAdapter().getCount());
		assertEquals(0, header.getLayoutParams().height);

		// At 195 px the pull passes 60, so the header shows 正在刷新... and the list reloads from the
		// first page.
		pull(list, 400);
		assertEquals("正在刷新...", header.getText().toString());
		// The refresh replaces the paged rows: 22 bills on the server give the first page of 20
		// plus header and footer, with the new 2.00 bill first.
		waitFor(() -> list.getAdapter().getCount() == 22 && "2.00元".equals(text(row(list, 1), R.id.tv_amount)));
		assertEquals(0, header.getLayoutParams().height);
		assertEquals("下拉刷新", header.getText().toString());
	}

	@Test
	public void emptyListsSaySo() throws Exception {
		// This account has no bills, so the bill tab shows the empty toast.
		openTab("13600000003", R.id.rb_hasbeenused);
		waitForToast("无数据");
		RecommendedRecord records = open(RecommendedRecord.class, null);
		waitForToast("无推荐信息");
		// Only the header and footer remain in an empty record list.
		assertEquals(2, ((ListView) records.findViewById(R.id.zhongtai_list_bill)).getAdapter().getCount());
		// Saves a recommendation on the server directly, then calls the screen's onRefresh as a
		// released pull would.
		call("shops/saveRecommendCars", "userId", AccountUtil.getAccountId(records), "token",
				AccountUtil.getToken(records), "company", "顺风车队", "managerName", "赵六");
		records.onRefresh();
		assertEquals("顺风车队", text(row(shownList(records.getWindow().getDecorView()), 1), R.id.tv_company));
	}

	@Test
	public void tappingABillOpensItsReceiptOrItsDetails() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		String paid = serverBill(main, "6", "1", "0", null);
		String pending = serverBill(main, "7", "1", null, null);
		tap(main.getWindow().getDecorView(), R.id.rb_hasbeenused);
		ListView list = shownList(main.getWindow().getDecorView());
		// Position 1 is the newest, still unpaid bill, and tapping it opens the details screen
		// with its bill code.
		list.performItemClick(row(list, 1), 1, 1);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(BillingManageDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(pending, details.getStringExtra("billCode"));
		// The paid bill opens the receipt instead, marked with pageType 1.
		list.performItemClick(row(list, 2), 2, 2);
		Intent receipt = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmationReceipt.class.getName(), receipt.getComponent().getClassName());
		assertEquals("1", receipt.getStringExtra("pageType"));
		assertEquals(paid, receipt.getStringExtra("billCode"));
	}

	@Test
	public void billDetailsShowEveryField() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		String billCode = serverBill(main, "9.9", "1", "1", "1");
		View screen = open(BillingManageDetails.class, new Intent().putExtra("billCode", billCode))
				.getWindow().getDecorView();
		// The bill code appearing means the details answer has been shown.
		waitFor(() -> text(screen, R.id.detail_bh_number).equals(billCode));
		assertEquals("账单详情", text(screen, R.id.tv_header_title));
		assertEquals("消费", text(screen, R.id.detail_lx_number));
		assertEquals("1234567890123456", text(screen, R.id.detail_kh_number));
		assertEquals("9.90元", text(screen, R.id.detail_je_number));
		assertEquals("交易完成", text(screen, R.id.detail_zt_number));
		assertEquals("张三", text(screen, R.id.detail_ren_number));
		assertEquals("13711112222", text(screen, R.id.detail_vipp_number));
		// The 8-character code and the time vary per bill, so only the code's length and the
		// time's first two characters are checked.
		assertEquals(8, text(screen, R.id.detail_jym_number).length());
		assertTrue(text(screen, R.id.detail_fk_number).startsWith("20"));

		MainActivity plain = logIn(PLAIN_SHOP);
		String plainBill = serverBill(plain, "1", "2", null, null);
		View plainScreen = open(BillingManageDetails.class, new Intent().putExtra("billCode", plainBill))
				.getWindow().getDecorView();
		waitFor(() -> text(plainScreen, R.id.detail_zt_number).equals("待支付"));
		// A plain shop's bill hides the whole card number row.
		assertEquals(View.GONE, plainScreen.findViewById(R.id.detail_bill_kh_number).getVisibility());
	}

	@Test
	public void personalCenterShowsTheShopAndItsCompletedBills() throws Exception {
		MainActivity main = logIn(CARD_SHOP);
		serverBill(main, "10", "1", "0", "1");
		serverBill(main, "5.5", "2", "0", "1");
		serverBill(main, "99", "1", "0", "0");
		// The server's own sums are the expected values, so the test does not restate how the
		// three bills are counted.
		org.json.JSONObject sums = call("shops/getRechargeAndConsumeCounts", "userId", AccountUtil.getAccountId(main),
				"token", AccountUtil.getToken(main), "shopId", "S001");
		View screen = main.getWindow().getDecorView();
		tap(screen, R.id.rb_expired);
		// The personal centre's views exist only after the tab has loaded, so the wait first
		// checks for null.
		waitFor(() -> screen.findViewById(R.id.percen_name_text) != null && text(screen, R.id.percen_name_text).equals("张三"));
		assertEquals("示例加油站", text(screen, R.id.percen_station_name_text));
		assertEquals(CARD_SHOP, text(screen, R.id.percen_phone_text));
		waitFor(() -> text(screen, R.id.percen_xfje_number).equals(sums.getString("consumeAmount") + "元"));
		assertEquals(sums.getInt("consumeCounts") + "单", text(screen, R.id.percen_xfds_number));
		assertEquals(sums.getInt("rechargeCounts") + "单", text(screen, R.id.percen_czds_number));
		assertEquals(sums.getString("rechargeAmount") + "元", text(screen, R.id.percen_czje_number));

		MainActivity plain = openTab(PLAIN_SHOP, R.id.rb_expired);
		waitFor(() -> plain.findViewById(R.id.layout_cz_heng) != null);
		// The plain shop's layout_cz_heng row is hidden.
		assertEquals(View.GONE, plain.findViewById(R.id.layout_cz_heng).getVisibility());
	}

	/** The device's media store, as far as the camera and album paths use it: a photo's file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Shared with the test: the file the next query reports, or null for a picture without a
		 * file.
		 */
		static File photo;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Hands back the given path as a file Uri under Intent.EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// Each row holds one value, so only a one-column projection fits, because MatrixCursor
			// rejects a row whose length differs from the column count.
			cursor.addRow(new Object[] {photo == null ? null : photo.getPath()});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens the head image popup, taps one of its buttons and returns the intent that the tap
	 * started, or null when none was started.
	 */
	static Intent choosePhoto(MainActivity main, int button) {
		tap(main.getWindow().getDecorView(), R.id.percen_user_iv);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap(popup.getContentView(), button);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aNewHeadImageIsCroppedUploadedAndShown() throws Exception {
		// Registers the provider under the media store's authority and marks storage as mounted,
		// so the camera and album paths can go ahead.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = openTab(CARD_SHOP, R.id.rb_expired);
		waitFor(() -> main.findViewById(R.id.percen_user_iv) != null);
		Intent camera = choosePhoto(main, R.id.paizhao);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Three bytes are enough for a file to exist where the camera would have written.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {1, 2, 3});
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo.getPath(), crop.getData().getPath());
		// Answers the crop with a 20×20 bitmap under data, the extra that a crop asked with
		// return-data sends back.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// The upload is done once the server's headImage for the shop is no longer empty.
		waitFor(() -> !call("shops/getUserInfo", "userId", CARD_SHOP, "token", AccountUtil.getToken(main))
				.getString("headImage").isEmpty());
		waitFor(() -> ((ImageView) main.findViewById(R.id.percen_user_iv)).getDrawable() != null);

		MediaStoreProvider.photo = photo;
		Intent album = choosePhoto(main, R.id.bendifenjian);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album answers with a media Uri; the app resolves its file through the provider and
		// crops that file.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(photo.getPath(), shadowOf(main).getNextStartedActivity().getData().getPath());
		MediaStoreProvider.photo = null; // a picture the media store has no file for
		shadowOf(main).receiveResult(choosePhoto(main, R.id.bendifenjian), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		waitForToast("图片没找到");

		// With storage removed the album tap is refused with a toast, so the intent returned by
		// choosePhoto is not used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choosePhoto(main, R.id.bendifenjian);
		waitForToast("SD卡不存在");
	}

	@Test
	public void aTeamIsRecommendedAndListedInTheRecords() throws Exception {
		MainActivity main = openTab(CARD_SHOP, R.id.rb_expired);
		waitFor(() -> main.findViewById(R.id.bus_relayout) != null);
		tap(main.getWindow().getDecorView(), R.id.bus_relayout);
		Activity team = open(RecommendedTeam.class, waitForStarted(main));
		View form = team.getWindow().getDecorView();
		type(form, R.id.et_company, "顺风车队");
		type(form, R.id.et_managername, "赵六");
		type(form, R.id.et_managermobile, "13722223333");
		type(form, R.id.et_number, "12");
		type(form, R.id.main_edit_beizhu, "长途");
		// The counter shows the remark's length against 35, and 长途 has 2 characters.
		assertEquals("(2/35)", text(form, R.id.main_mon_beizhu));
		tap(form, R.id.submit_button);
		waitForToast("提交成功");
		// A successful submit empties the form.
		assertEquals("", text(form, R.id.et_company));
		assertEquals("", text(form, R.id.main_edit_beizhu));

		// The title's other action starts the record list from the team form.
		tap(form, R.id.tv_title_other);
		Activity records = open(RecommendedRecord.class, waitForStarted(team));
		assertEquals("推荐记录", text(records.getWindow().getDecorView(), R.id.tv_header_title));
		ListView list = shownList(records.getWindow().getDecorView());
		assertEquals("顺风车队", text(row(list, 1), R.id.tv_company));
		assertEquals("赵六", text(row(list, 1), R.id.tv_managername));
	}

	@Test
	public void aRecommendationIsRefusedForEmptyFieldsABadPhoneOrALongRemark() throws Exception {
		logIn(CARD_SHOP);
		View form = open(RecommendedTeam.class, null).getWindow().getDecorView();
		// Each submit stops at the first check that fails, in form order: company, manager name,
		// phone present, phone format, remark length.
		tap(form, R.id.submit_button);
		waitForToast("输入车队名称");
		type(form, R.id.et_company, "顺风车队");
		tap(form, R.id.submit_button);
		waitForToast("输入车主姓名");
		type(form, R.id.et_managername, "赵六");
		tap(form, R.id.submit_button);
		waitForToast("输入联系电话");
		// Ten digits fail the phone format check.
		type(form, R.id.et_managermobile, "1372222333");
		tap(form, R.id.submit_button);
		waitForToast("手机号格式不正确");
		type(form, R.id.et_managermobile, "13722223333");
		// LONG_REMARK has 36 characters, four 8-character phrases and 4 more, which is one over
		// the limit.
		type(form, R.id.main_edit_beizhu, LONG_REMARK);
		tap(form, R.id.submit_button);
		waitForToast("备注信息最多输入35字");
		// A refused submit keeps what was typed.
		assertEquals("顺风车队", text(form, R.id.et_company));
	}
}
