/*
 * Runs the home screen. Its entry buttons lead to a broadcast, another screen, or the login
 * screen, depending on a saved login flag. A pager shows banners fetched from the server on each
 * resume. A version check in initData can lead to downloading, signature-checking and installing a
 * new APK. That download path runs init, then download, then the file callback, which shares the
 * notification, its RemoteViews, progress and apkPath with the progress handler; a receiver
 * registered in initData and removed in onDestroy reports payment success.
 */
package com.elteto.llgx.ui.index;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.AppManager;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.index.adapter.FocusImageAdapter;
import com.elteto.llgx.ui.index.entity.IndexBannerEntity;
import com.elteto.llgx.ui.personal.HavingActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.ui.personal.entity.VersionInfo;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity implements android.view.View.OnClickListener,
		Animation.AnimationListener {
		
	/** 在线自助洗衣 */
	private TextView homeWash;
	/** 免费上门代缴洗衣费 */
	private TextView homeDerform;
	/** 我要充值 */
	private TextView home_recharge;
	/** 我要查询 */
	private TextView homeQuestion;
	/** 立即下单 */
	private ImageButton homeOrder;

	
	/** 图片滚动栏 */
	private CustomViewPager viewPager;
	
	/**
	 * Created in initView around mLists while that list is still null; initData later hands it a
	 * filled list through setItems.
	 */
	private FocusImageAdapter viewPagerAdapter;

	/**
	 * Last list parsed from the banner response; its items are copied into mLists, the list the
	 * adapter is given.
	 */
	List<IndexBannerEntity> mList;
	
	/** 轮播图片数据 */
	List<IndexBannerEntity> mLists;

	/** 立即下单动画顺序 */
	private int index = 1;
	
	/** 动画 */
	private Animation animation = null;

	/** 当前版本信息 */
	private VersionInfo info;

	/**
	 * Set from mContext in initLayout and given to the banner adapter in initView, so initLayout
	 * has to run before initView.
	 */
	public static Context context;
	
	/**
	 * Absolute path of the APK being downloaded; it stays empty until download finds mounted
	 * external storage, and onSuccess skips the install while it is empty.
	 */
	String apkPath = "";

	/**
	 * Built by init before download passes it to FinalHttp.
	 */
	private AjaxCallBack<File> callBack;

	/**
	 * Created in init; every post and cancel in this class uses notification id 0, so each update
	 * replaces the previous one.
	 */
	private NotificationManager manager;

	/**
	 * Created in init; sendNotification and the handler attach contentView to it before each post.
	 */
	private Notification notification;

	/**
	 * Download percentage from 0 to 100, written by onLoading and read by the handler.
	 */
	private long progress;

	private Message msg;

	/**
	 * Notification layout created in sendNotification from onStart; the handler and onSuccess
	 * write into it afterwards.
	 */
	private RemoteViews contentView;
	
	// 打印定位
	private final String TAG = "IndexActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.e(TAG, "onCreate");
	}

	/**
	 * Hides the left button and shows the logo beside a bold middle title.
	 */
	@Override	
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		topLeft.setVisibility(View.GONE);
		topMilldle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
		topMilldle.getPaint().setFakeBoldText(true);
	}

	@Override
	public View initLayout(LayoutInflater layoutInflater) {
		context = mContext;
		return layoutInflater.inflate(R.layout.activity_index, null);
	}

	@Override
	protected void initView() {
		
		homeWash = (TextView) findViewById(R.id.home_wash);
		homeDerform = (TextView) findViewById(R.id.home_derform);
		home_recharge = (TextView) findViewById(R.id.home_recharge);
		homeQuestion = (TextView) findViewById(R.id.home_question);
		homeOrder = (ImageButton) findViewById(R.id.home_order);
		
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// mLists is still null at this point; the pager gets its real list from initData.
		viewPagerAdapter = new FocusImageAdapter(context, mLists);
		viewPager.setAdapter(viewPagerAdapter);
		
		
}

	@Override
	protected void setListener() {
		homeWash.setOnClickListener(this);
		homeDerform.setOnClickListener(this);
		homeQuestion.setOnClickListener(this);
		homeOrder.setOnClickListener(this);
		home_recharge.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mList = new ArrayList<IndexBannerEntity>();
		
		// Starts with one empty entity so the pager has a page before the banner request answers;
		// getBannerImgData clears it.
		mLists = new ArrayList<IndexBannerEntity>();  
		IndexBannerEntity ibe = new IndexBannerEntity();
		mLists.add(ibe);
		
        viewPagerAdapter.setItems(mLists);
        
        viewPagerAdapter.notifyDataSetChanged();
        
		// 获取版本信息
		getVersion();
		
		// 注册消息通知
		registeReceiver();
	}

	@Override
	protected void onResume() {
		LogTool.e(TAG, "onResume");
		// Re-enables the order button that onClick disables, so returning from the order or login
		// screen allows another tap.
		homeOrder.setEnabled(true);
		// Banners are fetched again on every resume, not just once.
		getBannerImgData();
		super.onResume();
	}
	
	private void registeReceiver(){
		// Listens only for the "index" action, which shows the payment-success message.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("index");
		registerReceiver(mBroadCReceiver, intentFilter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_wash: //在线自助洗衣
			Intent intent = new Intent();
			intent.setAction("category");
			sendBroadcast(intent);
			break;
		case R.id.home_derform: //免费上门代缴洗衣费
			// The login flag is read from the loginInfo preferences at each tap; a missing flag
			// counts as logged out and opens LoginActivity with toActivity 1.
			SharedPreferences preferences = getSharedPreferences(
					"loginInfo", MODE_PRIVATE);
			boolean loginState = preferences.getBoolean("loginState", false);

			if (loginState) {
				Util.changeActivity(this, MyDerformActivity.class, null);
			} else {
				Bundle loginBundle = new Bundle();
				loginBundle.putInt("toActivity", 1);
				Util.changeActivity(this, LoginActivity.class, loginBundle);
			}
			break;
		case R.id.home_recharge: { // 我要充值
			SharedPreferences sharedPreferences = getSharedPreferences(
					"loginInfo", MODE_PRIVATE);
			boolean state = sharedPreferences.getBoolean("loginState", false);
			
			if (state) {
				Bundle bundle = new Bundle();
				// Balance and phone come from the same preferences and are empty strings when
				// absent.
				bundle.putString("havingMoney", sharedPreferences.getString("havingMoney", ""));
				bundle.putString("phone", sharedPreferences.getString("phone", ""));

				Util.changeActivity(this, HavingActivity.class, bundle);
			} else {
				Bundle loginBundle = new Bundle();
				// Same login redirect as above, with toActivity 4.
				loginBundle.putInt("toActivity", 4);
				Util.changeActivity(this, LoginActivity.class, loginBundle);
			}

			break;
		}
		case R.id.home_question: //我要查询
			Util.changeActivity(this, QuestionActivity.class, null);
			break;
		case R.id.home_order: // 立即下单
			
			// Stays disabled until onResume, so a second tap does not start another animation and
			// navigation while this one runs.
			homeOrder.setEnabled(false);
			
			// index goes from 1 to 2 here; onAnimationEnd then chains anim2 (index 3), anim3
			// (index 4) and anim4 (index back to 1), and the end of anim4 finds index 1 and stops.
			index++;
			animation = AnimationUtils.loadAnimation(this, R.anim.order_btn_anim1);
			homeOrder.startAnimation(animation);
			animation.setAnimationListener(this);
			
			// Created on the main thread inside the click, so its messages are handled on that
			// thread, where starting activities is allowed.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						SharedPreferences sharedPreferences = getSharedPreferences(
								"loginInfo", MODE_PRIVATE);
						boolean state = sharedPreferences.getBoolean("loginState",
								false);

						if (state) {
							Util.changeActivity(mContext, OrderActivity.class, null);
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("toActivity", 3);
							Util.changeActivity(mContext, LoginActivity.class,
									bundle);
						}
					}
				}

			};

			// Navigation waits 500 ms on a worker thread, regardless of how far the animation
			// chain has run, then posts what 1; an interrupt skips the post.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}).start();

			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Any other value, including 1 after anim4, ends the chain.
		switch (index) {
		case 2:
			index++;
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.order_btn_anim2);
			homeOrder.startAnimation(animation1);
			animation1.setAnimationListener(this);
			
			break;

		case 3:
			index++;
			Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.order_btn_anim3);
			homeOrder.startAnimation(animation2);
			animation2.setAnimationListener(this);
			
			break;
			
        case 4:
			
			index = 1;
			Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.order_btn_anim4);
			homeOrder.startAnimation(animation3);
			animation3.setAnimationListener(this);
			
			break;

		default:
			break;
		}
	}

	/**
	 * 获取版本信息
	 * 
	 */
	private void getVersion() {
		// 当前网络不可用
		if (!Util.checkNetworkAvailable(this)) {
			// Offline: show a message, broadcast no_cart_num and skip the request.
			Util.showMsgConfirm(mContext, "暂无网络连接");
			Intent mIntent = new Intent();
			mIntent.setAction("no_cart_num");
			sendBroadcast(mIntent);
			return;
		}

		// 显示购物车角标
		Intent mIntent = new Intent();
		// Online: broadcast yes_cart_num before asking the server for the version.
		mIntent.setAction("yes_cart_num");
		sendBroadcast(mIntent);

		String url = "http://www.laundry.example/mobile/index.php?act=index&op=apk_version";

		AjaxCallBack<String> cb = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				LogTool.e(TAG, "获取版本信息成功, result is " + result);
				try {
					// The response is parsed in two steps: the outer wrapper first, then its datas
					// string as VersionInfo.
					RestReturnInfo mRestReturnInfo = JSON.parseObject(result, RestReturnInfo.class);
					info = JSON.parseObject(mRestReturnInfo.getDatas(),
							VersionInfo.class);

					// res is JSON array text; only the first object's value becomes the dialog
					// text, and an empty array throws into the catch, so no dialog appears.
					JSONArray jar = new JSONArray(info.getRes());
					String content = jar.getJSONObject(0).getString("value");
					LogTool.e(TAG, "content is " + content);
					info.setContent(content);

					// Any difference between the server version and the installed version name
					// shows the dialog, higher or lower; for example, server 1.0.1 against
					// installed 1.0.2 still prompts.
					if (!Util.getVersionName(mContext).equals(
							info.getVersion())
							&& !Util.isNull(info.getVersion())) {
						showUpdateDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		};

		LogTool.e(TAG, "发送获取版本信息请求");
		mApplication.getFh().post(url, cb);
	}

	private void showUpdateDialog() {

		LogTool.e(TAG, "显示提示版本升级对话框");
		final Dialog updateDialog = new Dialog(mContext, R.style.MyDialogStyle);
		updateDialog.setContentView(R.layout.dialog_update);

		((TextView) updateDialog.findViewById(R.id.tv_dialog_update_Title)).setText("版本更新");
		((TextView) updateDialog.findViewById(R.id.tv_dialop_update_Message))
				.setText(info.getContent());

		updateDialog.findViewById(R.id.btn_dialog_update_Confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current time in milliseconds is appended to the file name, so each
						// confirmation downloads to a new name.
						downLoadVersion(info.getUrl(), Util.APP_NAME + System.currentTimeMillis());
						updateDialog.cancel();
					} 
				});

		updateDialog.findViewById(R.id.btn_dialog_update_Cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.cancel();
					}
				});

		updateDialog.show();
		WindowManager.LayoutParams params = updateDialog.getWindow()
				.getAttributes();
		// Set after show; for example, an 1080-pixel-wide display gives a dialog width of 810.
		params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.75);
		updateDialog.getWindow().setAttributes(params);
	}

	
	private void downLoadVersion(String down_url, String fileName) {
		init(down_url, fileName);
	}

	public void init(String url, String fileName) {

		// A 100 ms vibration as feedback that the download has started.
		Vibrator vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		// 参数为震动时间
		vibrator.vibrate(100);

		LogTool.e(TAG, "开始下载APK");
		callBack = new AjaxCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				sendNotification();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				LogTool.i(TAG, "progress = " + progress);
				// A complete, non-empty download is pinned to 100; otherwise, for example, 512 of
				// 2048 bytes gives 25.
				if (current == count && current != 0) {
					progress = 100;
				} else
					progress = (int) ((float) current / count * 100);
				handler.handleMessage(msg);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				contentView.setTextViewText(R.id.tv, getString(R.string.app_name)
						+ "\t下载完成 点击安装");
				// The progress notification is removed before the install step.
				manager.cancel(0);

				if (!Util.isNull(apkPath)) {
					// The installer opens only for an archive that passes isSignedAsThisApp;
					// otherwise a failure message is shown.
					if (!isSignedAsThisApp(mContext, apkPath)) {
						Util.showMsgDia(mContext, "下载失败");
						return;
					}
					Uri uri = Uri.fromFile(new File(apkPath));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					startActivity(intent);

					// After handing the APK to the installer, analytics is told the process is
					// ending and AppManager exits the app.
					MobclickAgent.onKillProcess(IndexActivity.this);
					AppManager.getInstance().appExit(getApplicationContext());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				manager.cancel(0);
				Util.showMsgDia(mContext, "下载失败");
			}

		};

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "正在下载...",
				System.currentTimeMillis());
		
		download(url, fileName);
	}

	/**
	 * Accepts an archive only if it can be read, carries signatures, has this app's package name,
	 * and has signatures equal to those of the installed copy.
	 */
	public static boolean isSignedAsThisApp(Context context, String archivePath) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so both the count and the order of
			// signatures must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this package is not found as installed, the archive is treated as not matching.
			return false;
		}
	}

	/**
	 * Only the mounted state counts as available; any other state also shows a toast.
	 */
	public boolean isExternalStorageAvaliable() {
		boolean isAvaliable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isAvaliable = true;
		} else {
			Toast.makeText(this, "未检测到SD卡...", Toast.LENGTH_SHORT).show();
		}
		return isAvaliable;
	}

	@Override
	protected void onPause() {

		// manager is null until init has run; a later progress update from the handler posts the
		// notification again.
		if (manager != null) {
			manager.cancel(0);
		}

		super.onPause();
	}

	public void download(String url, String fileName) {

		FinalHttp finalHttp = new FinalHttp();
		// Without mounted storage nothing is downloaded and the callback never runs, so no
		// notification appears.
		if (isExternalStorageAvaliable()) {
			apkPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + fileName;

			// 删除已存在的APK
			File f = new File(apkPath);
			// Removes any file already at that path so the download starts from an empty file.
			if (f.exists()) {
				f.delete();
			}
			// 下载APK
			finalHttp.download(url, apkPath, callBack);
		}
	}

	/**
	 * Redraws the progress bar and percentage text in contentView and reposts the notification
	 * under id 0. It needs init and sendNotification to have run first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			contentView.setProgressBar(R.id.pb, 100, (int)progress, false); // 更新进度百分比
			contentView.setTextViewText(R.id.tv, "溜溜干洗\t" + progress + "%");
			notification.contentView = contentView;
			manager.notify(0, notification);
			super.handleMessage(msg);
		};
	};

	public void sendNotification() {
		LogTool.e(TAG, "发送通知");
		contentView = new RemoteViews(getPackageName(),
				R.layout.notify_view);
		contentView.setProgressBar(R.id.pb, 100, 0, false); 
		notification.contentView = contentView;
		manager.notify(0, notification);
	}

	private void getBannerImgData() {
		String url = "http://www.laundry.example/mobile/index.php?act=article&op=mb_navigation";
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				LogTool.e(TAG, "获取主界面图片数据成功, result is " + result);
				try {
					RestReturnInfo info = JSON.parseObject(result, RestReturnInfo.class);
					
					// Cleared before datas is checked, so a response without datas leaves mLists
					// empty, without the placeholder from initData.
					mLists.clear();
					if (info.getDatas() != null) {
						mList = JSON.parseArray(info.getDatas(), IndexBannerEntity.class);
						mLists.addAll(mList);
						if (mLists!=null && mLists.size()>0) {
							try {
								// Sets ViewPager's private mFirstLayout flag through reflection,
								// so the following setCurrentItem is handled as an initial
								// placement rather than a scroll from the current page.
								Field mFirstLayout = ViewPager.class
										.getDeclaredField("mFirstLayout");
								mFirstLayout.setAccessible(true);
								mFirstLayout.set(viewPager, true);
								
								viewPagerAdapter.setItems(mLists);
						        viewPagerAdapter.notifyDataSetChanged();
						        
						        // Rounds a deep position down to a multiple of the banner count;
						        // for example, 3 banners give 16383 and 4 give 16380.
						        int mid = 16383;
						        viewPager.setCurrentItem(mid-mid%mLists.size());
						        viewPager.startPlay(4000);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		};

		mApplication.getFh().post(url, callBack);
	}
	
	private BroadcastReceiver mBroadCReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			// Payment success is reported through the "index" broadcast.
			if (intent.getAction().equals("index")) {
				Util.showMsgConfirm(mContext, "支付成功");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in initData.
		unregisterReceiver(mBroadCReceiver);
		super.onDestroy();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onNetworkChange(boolean isNetWorkAvailable) {
		// Refetches banners when the connection comes back.
		if (isNetWorkAvailable) {
			getBannerImgData();
		}
	}
	
}
