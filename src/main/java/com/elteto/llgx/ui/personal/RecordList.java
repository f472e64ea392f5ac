/*
 * Shows a paged list of records fetched from the server, with pull-to-refresh and an optional date
 * range. getRecordData posts the login key, page number, page size and range, then appends the
 * returned page to recordInfos, which is the list the adapter displays. A refresh, or a date
 * picked and confirmed in showDialogDate, resets curpage to 1, clears the list and fetches again,
 * while load-more asks for the next page. getRecordData uses cDialog from initTopBar, xlv_record
 * from initView and datefFormat from initData, so those must be set before the first fetch.
 */
package com.elteto.llgx.ui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.personal.adapter.HavingAdapter;
import com.elteto.llgx.ui.personal.entity.RecordListEntity;
import com.elteto.llgx.utils.AppUtils;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;
import com.elteto.llgx.widgets.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 充值记录
 */
public class RecordList extends BaseActivity implements View.OnClickListener {

	/**
	 * tv_date1 shows the chosen start date and opens the picker for it, and tv_date2 does the same
	 * for the end date.
	 */
	private TextView tv_date1, tv_date2;

	private String come_from;
	private XListView xlv_record;
	/**
	 * Minute-precision format used only for the list's "last refreshed" label.
	 */
	private SimpleDateFormat datefFormat;
	private HavingAdapter adapter;
	private CustomProgressDialog cDialog;

	private List<RecordListEntity> recordInfos; // 所有当前显示的记录列表
	private List<RecordListEntity> loadInfos; // 从接口请求到的记录列表

	/**
	 * start_time and end_time are the range actually sent. The temp_ pair holds picker choices
	 * while a range is checked. All four use the unpadded "year-month-day" form from
	 * getDateByDatePicker.
	 */
	private String start_time;
	private String end_time;
	private String temp_start_time;
	private String temp_end_time;

	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.record_list, null);
	}

	@Override
	public void initTopBar(View topBar, TextView tv_topBarLeftBtn,
			TextView tv_topBarMiddleText, TextView tv_topBarRightBtn) {
		cDialog = CustomProgressDialog.createDialog(mContext);
		tv_topBarMiddleText.setText(mResoureces
				.getString(R.string.chongzhi_record));
	}

	@Override
	public void initData() {
		this.datefFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		xlv_record.setRefreshTime(datefFormat.format(new Date()));
		getRecordData();
	}

	@Override
	protected void initView() {
		tv_date1 = (TextView) findViewById(R.id.tv_date1);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
		xlv_record = (XListView) findViewById(R.id.xlv_record);
		xlv_record.setPullRefreshEnable(true); // 刷新
		// Load-more stays off until a response brings back a full page.
		xlv_record.setPullLoadEnable(false);
		// recordInfos is handed to the adapter here, so clearing or appending to it changes what
		// the list shows once the adapter is notified.
		recordInfos = new ArrayList<RecordListEntity>();
		adapter = new HavingAdapter(mContext, recordInfos);
		xlv_record.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		tv_date1.setOnClickListener(this);
		tv_date2.setOnClickListener(this);
		xlv_record.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh starts again from page 1 with an empty list, so the first page
				// replaces the old rows rather than being appended to them.
				curpage = 1;
				if (recordInfos != null) {
					recordInfos.clear();
				}
				getRecordData();
			}

			@Override
			public void onLoadMore() {
				curpage++;
				getRecordData();
			}
		});
	}

	@Override
	public void onNetworkChange(boolean isConnected) {

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private int curpage = 1;
	/**
	 * Page numbers start at 1. A page holding exactly this many rows is treated as a sign that
	 * more may follow.
	 */
	private int pageSize = 7;

	/**
	 * 获取充值记录数据
	 */
	public void getRecordData() {
		// Without a network, only a message is shown. The progress dialog is never opened and the
		// refresh indicator is not stopped here.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext,
					"\u6682\u65e0\u7f51\u7edc\u8fde\u63a5");
			return;
		}
		cDialog.show();
		
		String url = "https://www.mall.example/mobile/index.php?act=predeposit&op=index&curpage="
				+ curpage;
		AjaxParams params = new AjaxParams();
		SharedPreferences sp = this.getSharedPreferences("loginInfo",
				Activity.MODE_PRIVATE);
		// Login key from the loginInfo preferences, or an empty string if none is stored.
		String keyStr = sp.getString("key", "");
		params.put("key", keyStr);
		params.put("pagesize", String.valueOf(pageSize));
		// The range is sent only when both ends are set. With one date chosen, empty strings go
		// out, so a single date has no effect on the query.
		if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)) {
			params.put("start_time", start_time);
			params.put("end_time", end_time);
		} else {
			params.put("start_time", "");
			params.put("end_time", "");
		}
		params.put("come_from", come_from);
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					RestReturnInfo rInfo = JSON.parseObject(t,
							RestReturnInfo.class);
					if (rInfo != null) {
						String datas = rInfo.getDatas();
						// A null datas value, or one containing "error", turns load-more off.
						// Non-empty text is still parsed below, and any parse exception is caught
						// and printed, which skips the remaining steps in the try block.
						if (datas == null || datas.contains("error")) {
							xlv_record.setPullLoadEnable(false);
							xlv_record.disableLoadMore();
						}
						if (!TextUtils.isEmpty(datas)) {
							loadInfos = JSON.parseArray(datas,
									RecordListEntity.class);
							if (null != loadInfos
									&& loadInfos.size() > 0) {
								// New rows are appended to the list already shown. The adapter is
								// given the same list and told to redraw.
								recordInfos.addAll(loadInfos);
								adapter.setItems(recordInfos);
								adapter.notifyDataSetChanged();
							}
							// Loading more stays enabled only when a page returns a full page
							// (pageSize entries). Any other count, including an empty array, turns
							// it off.
							if (loadInfos != null
									&& loadInfos.size() == pageSize) {
								xlv_record.setPullLoadEnable(true);
							} else {
								xlv_record.setPullLoadEnable(false);
								xlv_record.disableLoadMore();
							}
						}
						// Ends the pull-refresh animation and stamps the current time on it.
						xlv_record.stopRefresh(datefFormat.format(new Date()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The progress dialog is closed whether parsing succeeded or threw.
				if (cDialog.isShowing()) {
					cDialog.cancel();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the refresh animation and the dialog are also closed, so the list
				// stays usable.
				xlv_record.stopRefresh(datefFormat.format(new Date()));
				if (cDialog.isShowing()) {
					cDialog.cancel();
				}
			}
		};
		mApplication.getFh().post(url, params, callBack); // post提交方式
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_date1: // 选择时间 1
			showDialogDate(1);
			break;
		case R.id.tv_date2: // 选择时间2
			showDialogDate(2);
			break;
		}
	}

	/**
	 * 显示日期选择的对话框
	 */
	private void showDialogDate(final int whichDate) {

		// Only the two buttons close this dialog. A touch outside it does not.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_data_selector);

		final TextView tv_selector_date = (TextView) dialog
				.findViewById(R.id.tv_selector_date);
		final DatePicker picker = (DatePicker) dialog
				.findViewById(R.id.datePicker);
		Button bt_sure = (Button) dialog.findViewById(R.id.bt_sure);
		Button bt_cancel = (Button) dialog.findViewById(R.id.bt_cancel);
		// The picker opens on today's date.
		final Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DAY_OF_MONTH);
		picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar mCalendar = Calendar.getInstance();
				// A picked day later than now snaps the picker back to today, so future dates
				// cannot be chosen. The same listener is passed in again so this check keeps
				// running.
				if (isDateAfter(view, mCalendar)) { // 大于当前时间
					picker.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
				}
			}

			// Compares the picked day at 00:00 against the present moment, so today passes while
			// tomorrow fails. For a date that passes, it also writes the label as year年month月day日.
			private boolean isDateAfter(DatePicker picker, Calendar c) {
				boolean isAfter = false;
				Calendar tempCalendar = Calendar.getInstance();
				int pyear = picker.getYear();
				int pmonth = picker.getMonth();
				int pday = picker.getDayOfMonth();
				tempCalendar.set(pyear, pmonth, pday, 0, 0, 0);
				if (tempCalendar.after(c)) {
					isAfter = true;
				} else {
					tv_selector_date.setText(pyear
							+ "年" + (pmonth + 1) + "月" + pday + "日");
				}

				return isAfter;
			}
		});
		picker.updateDate(year, month, day);

		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String time = getDateByDatePicker(picker);
				if (whichDate == 1) {
					temp_start_time = time;
				} else {
					temp_end_time = time;
				}
				// The order check runs only once both ends have a value. A single date is accepted
				// as is.
				if (!TextUtils.isEmpty(temp_start_time)
						&& !TextUtils.isEmpty(temp_end_time)) {
					// 月和日没有补零，按年月日数值比较
					String[] startParts = temp_start_time.split("-");
					String[] endParts = temp_end_time.split("-");
					// Packing the date as year*10000 + month*100 + day makes number order match
					// calendar order. Within one year, 9-30 gives 930 and 10-1 gives 1001, so 930
					// < 1001, while comparing the text "9-30" and "10-1" would put them the other
					// way round.
					long startDay = Long.parseLong(startParts[0]) * 10000
							+ Long.parseLong(startParts[1]) * 100 + Long.parseLong(startParts[2]);
					long endDay = Long.parseLong(endParts[0]) * 10000
							+ Long.parseLong(endParts[1]) * 100 + Long.parseLong(endParts[2]);
					// On a reversed range the dialog stays open, and start_time and end_time keep
					// their previous values. The temp_ values are put back to them.
					if (startDay > endDay) {
						temp_start_time = start_time;
						temp_end_time = end_time;
						Toast.makeText(getApplicationContext(), "选择时间区间不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (whichDate == 1) {
					tv_date1.setText(time);
					start_time = time;
				} else {
					end_time = time;
					tv_date2.setText(time);
				}
				// An accepted date restarts paging from page 1 on an empty list, then fetches and
				// closes the dialog.
				curpage = 1;
				if (recordInfos != null) {
					recordInfos.clear();
				}
				getRecordData();
				dialog.cancel();
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		// The width is set after show() so that it is applied to the window once it exists. It is
		// 90% of the screen width.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (AppUtils.getWidth(this) * 0.9); // 宽度设置为屏幕的0.9
		dialog.getWindow().setAttributes(p); // 设置生效

	}

	/**
	 * 从DatePicker获取年月日，以字符串形式返回
	 */
	private String getDateByDatePicker(DatePicker datePicker) {
		// The picker's month runs from 0, so index 8 with day 5 becomes "…-9-5", with no zero
		// padding. A null picker gives null.
		if (datePicker != null) {
			return new StringBuilder().append(datePicker.getYear())
					.append("-").append(datePicker.getMonth() + 1)/* 得到的月份需要+1 */
					.append("-").append(datePicker.getDayOfMonth()).toString();
		}
		return null;
	}
}
