/*
 * Gives screens a shared frame with a top bar and a content area, and drives a fixed order of
 * setup hooks that subclasses fill in. onCreate inflates the base layout, registers the activity
 * with AppManager, opens the "loginInfo" preferences, and then calls the subclass's initTopBar,
 * initLayout, initView, setListener and initData, in that order. onResume and onPause report to
 * the analytics agent, and each resume sets this activity as the network receiver's listener. It
 * also offers helpers for intents, progress dialogs and toasts, and hides the soft keyboard when a
 * touch lands outside the focused EditText.
 */
package com.elteto.llgx.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elteto.llgx.AppManager;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.receiver.NetworkBroadcastReceiver;
import com.elteto.llgx.ui.interfaces.NetworkConnectListener;
import com.elteto.llgx.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @Description
 * 
 *              对activity界面做封装，提供多个activity的公用模块。这里复写onCreate，在里面实现顶部状态栏的复用
 *              （顶部状态栏使用LinearLayout)。 
 *              初始化界面布局，填充即为可变的部分。 
 *              设置监听，事件监听器在里面进行。
 *              初始布置数据。 为了方便使用，对Intent跳转再次封装。封装Toast。
 */
public abstract class BaseActivity extends Activity 
                                implements View.OnClickListener, NetworkConnectListener {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Filled in onCreate only when still null; LoginActivity reads its own field with the same
     * file name.
     */
    protected SharedPreferences mSharedPreference;
    protected Context mContext;
    protected Handler mHandler = null;
    protected BaseApplication mApplication;
    protected Resources mResoureces;

    protected abstract void  initView();
    
    protected abstract void  setListener();
    
    public abstract void  initData();
    
    public abstract View initLayout(LayoutInflater inflater);
    
    public abstract void initTopBar(View mTopView, TextView mTvLeft, 
            TextView mTvMiddle, TextView mTvRight);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResoureces = getResources();
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉title栏
        setContentView(R.layout.activity_base);   //添加基本布局，这里包括布局之上的状态栏
        
        // The activity is registered before the subclass hooks run.
        AppManager.getInstance().addActivity(this);
        mContext = this;
        mApplication = (BaseApplication) getApplication();
        if(mSharedPreference == null) {
            mSharedPreference = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);    //通过子类的context调用
        }
        
        // The base layout is already set, so the top-bar views can be found; the subclass decides
        // whether to show them.
        initTopBar();  //调用子类中重写的解析方法（顶部状态栏的功能可选）
        addContentView();  //添加FrameLayout内容空间
        // Runs after addContentView, so the subclass's own views are already in the frame and
        // findViewById finds them.
        initView();      //调用子类初始化状态栏，实际布局空间。
        setListener();   //调用子类初始化setListener方法
        // Runs last, so the data loading can use the views and listeners set up before it.
        initData();      //获取请求数据
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        /* 监听网络状态 */
        NetworkBroadcastReceiver networkReceiver = NetworkBroadcastReceiver.getInstance();
        // Done on every resume, so the activity in front at that moment receives the network
        // callbacks.
        networkReceiver.setOnNetworkConnectListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * 添加子类布局到父类布局的中间部位
     */
    private void addContentView() {
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_content);
        // The subclass's view is inflated here, which is the point where initLayout is called
        // during onCreate.
        fl.addView(initLayout(getLayoutInflater()));  //子类的中间显示在父类的中间区域
    }
    
    /**
     * 绑定顶部状态栏控件
     */
    private void initTopBar() {
        View mTopView = findViewById(R.id.bar_title);
        TextView mTvLeft = (TextView) findViewById(R.id.tv_left);  //左上的返回
        TextView mTvMiddle = (TextView) findViewById(R.id.tv_middle);
        TextView mTvRight = (TextView) findViewById(R.id.tv_right);
        // The back text is wired to this class's onClick, so a subclass that overrides onClick
        // must pass tv_left on to super or the back action is lost.
        mTvLeft.setOnClickListener(this); //左上返回按钮由父类监听

        initTopBar(mTopView, mTvLeft, mTvMiddle, mTvRight);  //利用子类的重写方法添加顶部控件
    }
    
    /**
     * 父类中监听tv_left顶部返回按钮事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_left:
           // Closes the activity through the Util helper rather than calling finish directly.
           Util.finishActivity(this);
            break;
            
        default:
            break;
        }
    }
    
    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }
    
    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    
    protected void openActivity(String action) {
        openActivity(action, null);
    }
    
    protected void openActivity(String action, Bundle bundle) {
        // Resolves the target by action string; the overloads without a bundle pass null, and null
        // adds no extras.
        Intent intent = new Intent(action);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    
    protected ProgressDialog pdialog;

    public void showProgressDialog() {
        // Any earlier dialog is cancelled first, so pdialog only ever refers to the newest dialog.
        if (pdialog != null) {
            pdialog.cancel();
        }
        pdialog = new ProgressDialog(this);
        Drawable drawable = getResources().getDrawable(
                R.anim.loading_animation);
        pdialog.setIndeterminateDrawable(drawable);
        pdialog.setIndeterminate(true);
        pdialog.setMessage("请稍候，正在努力加载...");

        // The dialog can be dismissed with the back key.
        pdialog.setCancelable(true);
        pdialog.show();
    }
    
    protected void disPlay(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        // Only the first finger-down of a gesture is checked, and the event is always passed on
        // below whether or not the keyboard was hidden.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if(isShouldHideInput(view, ev)) {
                
                // The token is read only when isShouldHideInput returned true, which requires a
                // non-null focused EditText.
                IBinder token = view.getWindowToken();
                if(token != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    private boolean isShouldHideInput(View view, MotionEvent event) {
        boolean shouldHide = false;
        if(view != null && (view instanceof EditText)) {
            // The EditText's window position gives its bounds: at (20,100) and 300×50, a touch
            // must lie inside 20–320 by 100–150.
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0],
                top = location[1],
                bottom = top + view.getHeight(),
                right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on the edge counts as outside and
            // hides the keyboard; when focus is not on an EditText, the result stays false.
            if(event.getX() > left && event.getX() < right
            && event.getY() > top && event.getY() < bottom) {
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        
        return shouldHide;
    }

}
