/*
 * Shows a paged goods list with a two-level category slide-out menu and keyword search, and lets
 * the user add a goods item to the cart. Each list reload first calls initGetAllGoodsList, which
 * clears the goods lists, resets paging and sets mScrollMode. It then requests page 1 through
 * getGoodsListByScroll, getGoodsListBySearch or getGoodsListByGcId, and the scroll listener later
 * asks for mCurrentPage from whichever of those three matches mScrollMode. Each paged response
 * appends goods not already present, advances mCurrentPage and stores the server's hasmore flag in
 * mIsLoadingMore. getGcList fills the category lists that drive the menus, and mIsLoadingData
 * stays true while a paged request is in flight so scrolling cannot start a second one.
 */
package com.elteto.llgx.ui.category;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.category.adapter.CategoryAdapter;
import com.elteto.llgx.ui.category.adapter.FirstAdapter;
import com.elteto.llgx.ui.category.adapter.SecondAdapter;
import com.elteto.llgx.ui.category.entity.CategoryList;
import com.elteto.llgx.ui.category.entity.Class_listInfo;
import com.elteto.llgx.ui.category.entity.ErrorInfo;
import com.elteto.llgx.ui.category.entity.GcInfo;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 分类，包括分类下的分类列表
 */
public class CategoryActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        CategoryAdapter.onAddCartListener {
    private static final String TAG = "CategoryActivity";
    /**
     * 分类第一级列表
     */
    private ListView fListView;
    /**
     * 分类第二级列表
     */
    private ListView sListView;
    /**
     * Goods list on screen. Its adapter is backed by searchLists, and it stays INVISIBLE after a
     * reload until a page arrives.
     */
    private ListView mListView;
    /**
     * Scratch list that receives parsed goods in the two getGoodsList variants before they are
     * copied into mLists. initGetAllGoodsList clears it on every reset.
     */
    private List<CategoryList> mList;
    private CustomProgressDialog mDialog;
    private CategoryAdapter adapter;
    FirstAdapter fAdapter;
    SecondAdapter sAdapter;
    /**
     * gLists holds every category from getGcList, fLists only those whose parent id is "0", and
     * sLists the children of the chosen first-level entry. gList briefly holds the parse result
     * before it is copied into gLists.
     */
    List<GcInfo> fLists,gList,gLists,sLists;
    /**
     * Goods collected across all loaded pages. onItemClick indexes it by the row position, so it
     * must stay in the same order as searchLists, which the adapter shows; every loader adds to
     * both lists in the same loop.
     */
    private List<CategoryList> mLists;
    private EditText searceEdt;
    private BaseApplication mApplication;
    private ImageView searchImg;
    private LinearLayout gcFirstLv;
    private View view_empty;
    /**
     * Backing list of the goods adapter. It is the same instance passed to CategoryAdapter, so it
     * is only ever cleared or appended to, never reassigned.
     */
    private List<CategoryList> searchLists;

    private final int PAGE_SIZE = 10;

    // 加载更多的状态
    private boolean mIsLoadingMore = true;
    /**
     * True from the moment a paged request is sent until its success or failure callback runs.
     * onScroll checks it to avoid sending a duplicate request for the same page.
     */
    private boolean mIsLoadingData = false;
    /**
     * Next page to request. It is reset to 1 on every reload and incremented only after a
     * successful page, so a failed request leaves it unchanged and the next scroll retries the
     * same page.
     */
    private int mCurrentPage = 1;
    /**
     * Makes the "last page" toast appear once per reload instead of on every scroll event after
     * the end is reached.
     */
    private boolean mIsShowLastPageInfo = false;
    //当前选择的gcId
    private String mSelectGcId;
    //当前的滚动模式, 用于加载更多
    private SCROLLMODE mScrollMode = SCROLLMODE.NORMAL;

    /**
     * Selects which request onScroll sends for the next page. initGetAllGoodsList sets it, so it
     * always matches the request that loaded page 1.
     */
    private enum SCROLLMODE {
        NORMAL, SEARCH_BY_KEYWORD, SEARCH_BY_GC_ID
    };

    /**
     * Hides the left button and turns the right one into the category button. Its clicks go to
     * this activity's onClick.
     */
    @Override
    public void initTopBar(View parent, TextView top_left, TextView top_mid,
                           TextView top_right) {
        top_left.setVisibility(View.GONE);
        top_mid.setText(mResoureces.getString(R.string.tab_category));
        top_right.setText(mResoureces.getString(R.string.fenlei));
        top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.class_icon, 0);
        top_right.setOnClickListener(this);
    }

    @Override
    public View initLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_category, null);
    }

    /**
     * Binds the views and creates the lists before the adapters. Each adapter keeps the list
     * instance it is given, so later clear/add calls followed by notifyDataSetChanged refresh the
     * screen.
     */
    @Override
    protected void initView() {
        searceEdt = (EditText) findViewById(R.id.search_edt);
        mListView = (ListView) findViewById(R.id.category_lv);
        searchImg = (ImageView) findViewById(R.id.category_serach_img);
        fListView = (ListView) findViewById(R.id.gc_first);
        sListView = (ListView) findViewById(R.id.gc_second);
        gcFirstLv = (LinearLayout) findViewById(R.id.gc_first_lv);
        view_empty = findViewById(R.id.view_empty);
        // view_empty is the backdrop behind the menus. It starts non-clickable and is made
        // clickable only while a menu is open, so a tap on it closes the menu.
        view_empty.setOnClickListener(this);
        view_empty.setClickable(false);
        gList = new ArrayList<GcInfo>();
        gLists = new ArrayList<GcInfo>();

        mList = new ArrayList<CategoryList>();
        mLists = new ArrayList<CategoryList>();
        searchLists = new ArrayList<CategoryList>();

        mApplication = (BaseApplication) getApplication();
        mDialog = CustomProgressDialog.createDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        adapter = new CategoryAdapter(searchLists, this,
                mApplication.getFb());
        mListView.setAdapter(adapter);

        fLists = new ArrayList<GcInfo>();

        fAdapter = new FirstAdapter(mContext, fLists,
                mApplication.getFb());

        // Footer row at the end of the first-level menu that reloads the unfiltered goods list and
        // closes both menus.
        View footer = inflater.inflate(R.layout.first_gc_footer, null);

        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogTool.e(TAG, "点击了全部商品");
                // Reset comes first because the page-1 response appends to the lists; without the
                // reset, the new results would mix with the old ones.
                initGetAllGoodsList(SCROLLMODE.NORMAL);
                getGoodsListByScroll(1);
                if (sListView.isShown()) {
                    closeMenu(sListView);
                }
                closeFirst(gcFirstLv);
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        fListView.addFooterView(footer);
        fListView.setAdapter(fAdapter);
        sLists = new ArrayList<GcInfo>();

        sAdapter = new SecondAdapter(mContext, sLists);
        sListView.setAdapter(sAdapter);
    }

    @Override
    protected void setListener() {
        fListView.setOnItemClickListener(this);
        sListView.setOnItemClickListener(this);
        mListView.setOnItemClickListener(this);
        searchImg.setOnClickListener(this);
        adapter.setOnAddCartListener(this);
        searceEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // Only an emptied search box triggers a reload, restoring the full list. Non-empty
            // text does nothing until the search image is tapped.
            @Override
            public void afterTextChanged(Editable s) {
                LogTool.e(TAG,
                        "afterTextChanged, Editable is " + s);
                // 如果输入框的搜索内容为空，则重新获取所有商品
                if (TextUtils.isEmpty(s)) {
                    initGetAllGoodsList(SCROLLMODE.NORMAL);
                    getGoodsListByScroll(1);
                }

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Pre-loads the next page when at most two rows remain below the visible ones.
            // Example: total 20, first visible 12, 6 visible gives 20-12-6 = 2, so a load starts.
            // totalItemCount > 0 keeps this from firing on the empty list before page 1 arrives.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // 滑到倒数第二行即进行加载数据
                if (totalItemCount - firstVisibleItem - visibleItemCount <= 2
                        && mIsLoadingMore && totalItemCount > 0
                        && !mIsLoadingData) {
                    if (mScrollMode.equals(SCROLLMODE.NORMAL)) {
                        getGoodsListByScroll(mCurrentPage);
                    } else if (mScrollMode.equals(SCROLLMODE.SEARCH_BY_KEYWORD)) {
                        // The keyword is read from the edit box at scroll time, so text typed
                        // after the search was run is used for later pages.
                        getGoodsListBySearch(mCurrentPage, searceEdt.getText()
                                .toString().trim());
                    } else if (mScrollMode.equals(SCROLLMODE.SEARCH_BY_GC_ID)) {
                        getGoodsListByGcId(mCurrentPage, mSelectGcId);
                    }
                }

                // 滑动到最后一行
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount > 0 && !mIsLoadingMore
                        && !mIsShowLastPageInfo) {
                    mIsShowLastPageInfo = true;
                    LogTool.e(TAG,
                            "已到最后一页， searchLists总数是"
                                    + searchLists.size());
                    Toast.makeText(mContext, "已到最后一页", Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Stops running animations and hides both menus, so the activity comes back with the menus
     * closed.
     */
    @Override
    protected void onPause() {
        gcFirstLv.clearAnimation();
        sListView.clearAnimation();
        gcFirstLv.setVisibility(View.GONE);
        sListView.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.category_serach_img:
            // Whitespace-only or empty text reloads the full list in NORMAL mode. Any other text
            // restarts paging in keyword mode from page 1.
            if (Util.isNull(searceEdt.getText().toString().trim())) {
                initGetAllGoodsList(SCROLLMODE.NORMAL);
                getGoodsListByScroll(1);
            } else {
                initGetAllGoodsList(SCROLLMODE.SEARCH_BY_KEYWORD);
                String keyWord = searceEdt.getText().toString().trim();
                getGoodsListBySearch(1, keyWord);
            }
            break;
        // A tap on the backdrop closes the top-most open menu and makes the backdrop inert again.
        case R.id.view_empty:
            view_empty.setClickable(false);
            closeMenu();
            break;
        // The category button toggles the menus. It closes the second menu if it is open,
        // otherwise the first if it is open; otherwise it clears every first-level selection and
        // slides in the first menu.
        case R.id.tv_right:
            if (sListView.isShown()) {
                closeMenu(sListView);
            } else if (gcFirstLv.isShown()) {
                closeFirst(gcFirstLv);
            } else {
                for (int i = 0; i < fLists.size(); i++) {
                    fLists.get(i).setChoose(false);
                }
                fAdapter.notifyDataSetChanged();
                // If fListView is already visible, both menus are closed instead of opened again.
                if (!fListView.isShown()) {
                    view_empty.setClickable(true);
                    openFirst(gcFirstLv);
                } else {
                    closeMenu(sListView);
                    closeFirst(gcFirstLv);
                }
            }

            break;
        default:
            break;
        }
    }

    /**
     * Runs on every return to the screen, so the goods list and categories are fetched again each
     * time. The list stays hidden until the first page callback makes it visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mListView.setVisibility(View.INVISIBLE);
        LogTool.e(TAG, "onResume");
        initGetAllGoodsList(SCROLLMODE.NORMAL);
        getGoodsListByScroll(1);
        getGcList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A position equal to mLists.size() is past the last goods row, so it is ignored before it
        // can index out of range.
        if (parent == mListView && position == mLists.size()) {
            return;
        }
        if (parent == mListView) {
            // Opens the goods detail screen with the chosen goods id and its image URL.
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", mLists.get(position).getGoods_id());
            bundle.putString("goodsImgUrl", mLists.get(position)
                    .getGoods_image_url());
            Util.changeActivity(this, GoodsActivity.class, bundle);
        } else if (parent == fListView) {

            // Marks only the tapped first-level entry as chosen and rebuilds sLists from the
            // categories whose parent id equals that entry's gc_id. Example: choosing gc_id "5"
            // keeps every category with gc_parent_id "5". The second menu is animated in only if
            // it was hidden; otherwise its contents are just replaced.
            if (!sListView.isShown()) {
                for (int i = 0; i < fLists.size(); i++) {
                    if (i == position) {
                        fLists.get(i).setChoose(true);
                    } else {
                        fLists.get(i).setChoose(false);
                    }
                }
                fAdapter.notifyDataSetChanged();
                sLists.clear();
                for (int i = 0; i < gLists.size(); i++) {
                    if (gLists.get(i).getGc_parent_id()
                            .equals(fLists.get(position).getGc_id())) {
                        sLists.add(gLists.get(i));
                    }
                }
                sAdapter.notifyDataSetChanged();
                openSecondMenu(sListView);
                view_empty.setClickable(true);
                sListView.setFocusable(true);
            } else {
                for (int i = 0; i < fLists.size(); i++) {
                    if (i == position) {
                        fLists.get(i).setChoose(true);
                    } else {
                        fLists.get(i).setChoose(false);
                    }
                }
                fAdapter.notifyDataSetChanged();
                sLists.clear();
                for (int i = 0; i < gLists.size(); i++) {
                    if (gLists.get(i).getGc_parent_id()
                            .equals(fLists.get(position).getGc_id())) {
                        sLists.add(gLists.get(i));
                    }
                }
                sAdapter.notifyDataSetChanged();
                sListView.setFocusable(true);
            }

        } else if (parent == sListView) {
            // Choosing a second-level category closes the menus and restarts paging in gc-id mode.
            closeMenu();
            // 通过gcId进行筛选
            initGetAllGoodsList(SCROLLMODE.SEARCH_BY_GC_ID);
            // The id is kept so onScroll can ask for later pages of the same category.
            this.mSelectGcId = sLists.get(position).getGc_id();
            getGoodsListByGcId(1, this.mSelectGcId);
        }

    }

    /**
     * Posts an add-to-cart request for the goods item at position, with quantity 1 and the login
     * key stored in the "loginInfo" preferences.
     */
    @Override
    public void onAddCart(List<CategoryList> lists, int position) {

        if (!Util.checkNetworkAvailable(this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
        } else {
            LogTool.e(TAG, "onAddCart");
            String url = "https://www.shop.example/mobile/index.php?act=member_cart&op=cart_add";
            AjaxParams params = new AjaxParams();
            SharedPreferences pres = getSharedPreferences(
                    "loginInfo", Context.MODE_PRIVATE);
            String key = pres.getString("key", "");
            params.put("key", key);
            final String goodsId = lists.get(position).getGoods_id();
            params.put("goods_id", goodsId);
            params.put("quantity", "1");
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    LogTool.e(
                            TAG,
                            "调用AddCart接口成功, 结果是" + t);
                    RestReturnInfo info = JSON.parseObject(t,
                            RestReturnInfo.class);
                    // A login field that is present and not "1" means the session is no longer
                    // valid. The stored login state is cleared and the login screen is opened.
                    if (!Util.isNull(info.getLogin())
                            && !info.getLogin().equals("1")) {
                        SharedPreferences pres = getSharedPreferences(
                                "loginInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pres.edit();
                        editor.putBoolean("loginState", false);
                        editor.commit();
                        Util.changeActivity(mContext, LoginActivity.class, null);
                    } else {
                        // datas equal to "1" means the item was added; any other value is parsed
                        // as an ErrorInfo and its message is shown.
                        if (info.getDatas().equals("1")) {
                            Util.showMsgDia(mContext, "加入洗衣桶成功！");

                            // 将商品ID添加进cart
                            List<String> cartGoodsId = new ArrayList<String>();
                            try {
                                FileInputStream fis = openFileInput("cartGoodsId");
                                ObjectInputStream ois = new ObjectInputStream(
                                        fis);
                                cartGoodsId = (List<String>) ois.readObject();
                                ois.close();
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            boolean alreadyInCart = false;
                            // readObject can return null if a null list was written, so the list
                            // is created before adding the id. The id is added only if it is not
                            // already present, so the file keeps no duplicates.
                            if (cartGoodsId != null) {
                                ListIterator<String> it = cartGoodsId
                                        .listIterator();
                                while (it.hasNext()) {
                                    if (goodsId.equals(it.next())) {
                                        alreadyInCart = true;
                                    }
                                }
                            }
                            if (!alreadyInCart) {
                                if (cartGoodsId == null) {
                                    cartGoodsId = new ArrayList<String>();
                                }
                                cartGoodsId.add(goodsId);
                            }
                            // The whole list is written back, replacing the file's contents.
                            try {
                                FileOutputStream fos = openFileOutput(
                                        "cartGoodsId", MODE_PRIVATE);
                                ObjectOutputStream oos = new ObjectOutputStream(
                                        fos);
                                oos.writeObject(cartGoodsId);
                                oos.close();
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Broadcasts CHANGE_CART_NUM so listeners can update the cart count
                            // after the file has been written.
                            Intent intent = new Intent();
                            intent.setAction(Util.CHANGE_CART_NUM);
                            sendBroadcast(intent);
                        } else {
                            ErrorInfo errorInfo = JSON.parseObject(
                                    info.getDatas(), ErrorInfo.class);
                            Util.showMsgDia(mContext, errorInfo.getError());
                        }
                    }
                    super.onSuccess(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

            };
            mApplication.getFh().post(url, params, callBack);
        }
    }

    /**
     * 拉出第一级菜单
     */
    private void openFirst(LinearLayout linear) {
        // Makes the panel visible, then plays the enter animation. setFillAfter keeps the final
        // frame of the animation after it ends.
        linear.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.anim_sliding_menu_enter);
        animation.setFillAfter(true);
        linear.setAnimation(animation);

    }

    /**
     * 拉出二级菜单
     */
    private void openSecondMenu(ListView listview) {
        listview.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.anim_sliding_menu2_enter);
        animation.setFillAfter(true);
        listview.setAnimation(animation);

    }

    /**
     * 收缩二级菜单
     */
    private void closeMenu(ListView listview) {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.anim_sliding_menu_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (gcFirstLv.isShown() && !sListView.isShown()) {
                    closeFirst(gcFirstLv);
                }
            }
        });
        listview.setVisibility(View.GONE);
        listview.setAnimation(animation);
    }

    /**
     * 收缩第一级菜单
     */
    private void closeFirst(LinearLayout linear) {
        // Sets GONE before attaching the exit animation, as closeMenu(ListView) does.
        linear.setVisibility(View.GONE);
        linear.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.anim_sliding_menu_exit));
    }

    /**
     * 根据分类ID请求商品列表
     */
    private void getGoodsList(String id) {

        if (!Util.checkNetworkAvailable(this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
        } else {

            mDialog.show();

            String url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_list&gc_id=" + id;

            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    LogTool.e(
                            TAG,
                            "根据传入分类目录ID，获取商品结果为"
                                    + t);
                    RestReturnInfo info = JSON.parseObject(t,
                            RestReturnInfo.class);
                    String datas = info.getDatas();
                    Class_listInfo list_info = JSON.parseObject(datas,
                            Class_listInfo.class);
                    mLists.clear();
                    searchLists.clear();
                    mList = JSON.parseArray(list_info.getGoods_list(),
                            CategoryList.class);
                    mLists.addAll(mList);
                    // The parsed list is emptied once its items are copied into mLists, so mList
                    // does not keep a second copy.
                    mList.clear();
                    searchLists.addAll(mLists);

                    adapter.notifyDataSetChanged();
                    if (mDialog.isShowing()) {
                        mDialog.cancel();
                        mListView.setVisibility(View.VISIBLE);
                    }
                    super.onSuccess(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (mDialog.isShowing()) {
                        mDialog.cancel();
                    }

                    Util.showMsgDia(mContext, "获取商品列表失败！");
                    super.onFailure(t, errorNo, strMsg);
                }
            };
            mApplication.getFh().get(url, callBack);

        }
    }

    /**
     * 请求全部商品列表数据
     */
    private void getGoodsList() {
        if (!Util.checkNetworkAvailable(this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
            Intent intent = new Intent();
            intent.setAction("no_cart_num");
            sendBroadcast(intent);

        } else {
            Intent intent = new Intent();
            intent.setAction("yes_cart_num");
            sendBroadcast(intent);
            mDialog.show();

            String url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_list";

            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    LogTool.e(
                            TAG,
                            "获取商品列表结果是"
                                    + t);

                    RestReturnInfo info = JSON.parseObject(t,
                            RestReturnInfo.class);
                    String datas = info.getDatas();
                    Class_listInfo list_info = JSON.parseObject(datas,
                            Class_listInfo.class);
                    mLists.clear();
                    searchLists.clear();
                    mList = JSON.parseArray(list_info.getGoods_list(),
                            CategoryList.class);
                    mLists.addAll(mList);
                    searchLists.addAll(mLists);
                    adapter.notifyDataSetChanged();
                    if (mDialog.isShowing()) {
                        mDialog.cancel();
                        mListView.setVisibility(View.VISIBLE);
                    }

                    super.onSuccess(t);

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (mDialog.isShowing()) {
                        mDialog.cancel();
                    }

                    Util.showMsgDia(mContext, "获取商品列表失败！");
                    super.onFailure(t, errorNo, strMsg);
                }
            };
            mApplication.getFh().get(url, callBack);
        }
    }

    /**
     * 分页请求全部商品列表数据
     */
    private void getGoodsListByScroll(int page) {
        if (!Util.checkNetworkAvailable(this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
            Intent intent = new Intent();
            intent.setAction("no_cart_num");
            sendBroadcast(intent);

        } else {
            Intent intent = new Intent();
            intent.setAction("yes_cart_num");
            sendBroadcast(intent);

            // Set before sending and cleared in both callbacks, which closes the window in which
            // onScroll could send the same page again.
            mIsLoadingData = true;
            String url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_list_two&curpage=" + page;

            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    RestReturnInfo info = JSON.parseObject(t,
                            RestReturnInfo.class);
                    String datas = info.getDatas();
                    Class_listInfo list_info = JSON.parseObject(datas,
                            Class_listInfo.class);
                    List<CategoryList> tempList = JSON.parseArray(
                            list_info.getGoods_list(), CategoryList.class);

                    // contains uses CategoryList.equals, so an item equal to one already loaded is
                    // skipped. Both lists get the same new items in the same order, which keeps
                    // the indexes used by onItemClick aligned.
                    for (CategoryList categoryList : tempList) {
                        if(!mLists.contains(categoryList))
                            mLists.add(categoryList);
                        if(!searchLists.contains(categoryList))
                            searchLists.add(categoryList);
                    }

                    adapter.notifyDataSetChanged();
                    // The page counter advances only after a successful page, and hasmore decides
                    // whether onScroll loads more or shows the last-page toast.
                    mCurrentPage++;
                    LogTool.e(TAG, "now mCurrentPage is "
                            + mCurrentPage);
                    mIsLoadingMore = info.isHasmore();
                    mListView.setVisibility(View.VISIBLE);

                    mIsLoadingData = false;
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (mDialog.isShowing()) {
                        mDialog.cancel();
                    }

                    mIsLoadingData = false;
                    Util.showMsgDia(mContext, "获取商品列表失败！");
                }
            };
            mApplication.getFh().get(url, callBack);
        }
    }

    /**
     * 按搜索关键字分页请求商品列表数据
     */
    private void getGoodsListBySearch(int page, String keyWord) {
        if (!Util.checkNetworkAvailable(this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
            Intent intent = new Intent();
            intent.setAction("no_cart_num");
            sendBroadcast(intent);

        } else {
            Intent intent = new Intent();
            intent.setAction("yes_cart_num");
            sendBroadcast(intent);

            mIsLoadingData = true;
            // Uri.encode percent-escapes the keyword so spaces and non-ASCII text survive in the
            // query string.
            String url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_list_two&curpage=" + page
                    + "&keyword=" + Uri.encode(keyWord);

            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    LogTool.e(
                            TAG,
                            "通过搜索关键字获取商品列表结果是"
                                    + t);
                    RestReturnInfo info = JSON.parseObject(t,
                            RestReturnInfo.class);
                    String datas = info.getDatas();
                    Class_listInfo list_info = JSON.parseObject(datas,
                            Class_listInfo.class);

                    List<CategoryList> tempList = JSON.parseArray(
                            list_info.getGoods_list(), CategoryList.class);

                    // The "no such goods" toast appears for any page that comes back empty, not
                    // only the first one.
                    if (tempList.size() == 0) {
                        Toast.makeText(mContext, "暂无该类商品",
                                Toast.LENGTH_SHORT).show();
                    }
                    for (CategoryList categoryList : tempList) {
                        if(!mLists.contains(categoryList))
                            mLists.add(categoryList);
                        if(!searchLists.contains(categoryList))
                            searchLists.add(categoryList);
                    }

                    adapter.notifyDataSetChanged();
                    mCurrentPage++;
                    LogTool.e(TAG, "now mCurrentPage is "
                            + mCurrentPage);
                    mIsLoadingMore = info.isHasmore();

                    mListView.setVisibility(View.VISIBLE);

                    mIsLoadingData = false;
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    LogTool.e(
                            TAG,
                            "通过搜索关键字获取商品列表失败，原因是"
                                    + strMsg);
                    mIsLoadingData = false;
                    Util.showMsgDia(mContext, "获取商品列表失败！");
                }
            };
            mApplication.getFh().get(url, callBack);
        }
    }

    /**
     * 按分类ID分页请求商品列表数据
     */
    private void getGoodsListByGcId(int page, String gcId) {
        if (!Util.checkNetworkAvailable(this)) {
            Util.showMsgConfirm(mContext, "暂无网络连接");
            Intent intent = new Intent();
            intent.setAction("no_cart_num");
            sendBroadcast(intent);

        } else {
            Intent intent = new Intent();
            intent.setAction("yes_cart_num");
            sendBroadcast(intent);

            mIsLoadingData = true;
            // The gcId is appended without encoding.
            String url = "http://www.shop.example/mobile/index.php?act=goods&op=goods_list_two&curpage=" + page
                    + "&gc_id=" + gcId;

            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    LogTool.e(
                            TAG,
                            "通过gcId获取商品列表结果是"
                                    + t);
                    RestReturnInfo info = JSON.parseObject(t,
                            RestReturnInfo.class);
                    String datas = info.getDatas();
                    Class_listInfo list_info = JSON.parseObject(datas,
                            Class_listInfo.class);

                    List<CategoryList> tempList = JSON.parseArray(
                            list_info.getGoods_list(), CategoryList.class);

                    if (tempList.size() == 0) {
                        Toast.makeText(mContext, "暂无该类商品",
                                Toast.LENGTH_SHORT).show();
                    }
                    for (CategoryList categoryList : tempList) {
                        if(!mLists.contains(categoryList))
                            mLists.add(categoryList);
                        if(!searchLists.contains(categoryList))
                            searchLists.add(categoryList);
                    }

                    adapter.notifyDataSetChanged();
                    mCurrentPage++;
                    LogTool.e(TAG, "now mCurrentPage is "
                            + mCurrentPage);
                    mIsLoadingMore = info.isHasmore();

                    mListView.setVisibility(View.VISIBLE);

                    mIsLoadingData = false;
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    LogTool.e(
                            TAG,
                            "通过gcid获取商品列表失败，原因是"
                                    + strMsg);
                    mIsLoadingData = false;
                    Util.showMsgDia(mContext, "获取商品列表失败！");
                }
            };
            mApplication.getFh().get(url, callBack);
        }
    }

    /**
     * 请求商品分类列表
     */
    private void getGcList() {
        String url = "http://www.shop.example/mobile/index.php?act=goods_class&op=get_all_goods_list";

        AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                LogTool.e(TAG, "获取服务种类列表结果是"
                        + t);
                super.onSuccess(t);
                RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
                // The login check here works as in onAddCart: an invalid session sends the user to
                // the login screen and leaves the menus as they were.
                if (!Util.isNull(info.getLogin())
                        && !info.getLogin().equals("1")) {
                    SharedPreferences pres = getSharedPreferences(
                            "loginInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pres.edit();
                    editor.putBoolean("loginState", false);
                    editor.commit();
                    Util.changeActivity(mContext, LoginActivity.class, null);
                } else {
                    // Both lists are cleared before refilling, so calls repeated from onResume and
                    // onNetworkChange do not duplicate entries.
                    fLists.clear();
                    gLists.clear();
                    gList = JSON.parseArray(info.getDatas(), GcInfo.class);
                    gLists.addAll(gList);
                    gList.clear();
                    for (int i = 0; i < gLists.size(); i++) {
                        // Example: an entry with gc_parent_id "0" becomes a first-level row, while
                        // one with "5" appears only after the first-level entry with gc_id "5" is
                        // tapped.
                        if (gLists.get(i).getGc_parent_id().equals("0")) {
                            fLists.add(gLists.get(i));
                        }
                    }
                    fAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        };
        mApplication.getFh().get(url, callBack);
    }

    /**
     * Closes only the top-most open menu: the second menu if it is shown, otherwise the first.
     */
    public void closeMenu() {
        if (sListView.isShown()) {
            closeMenu(sListView);
        } else if (gcFirstLv.isShown()) {
            closeFirst(gcFirstLv);
        }
    }

    /**
     * Back closes an open menu and consumes the key. When no menu is open, the default back
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            view_empty.setClickable(false);

            if (sListView.isShown()) {
                closeMenu(sListView);
                return true;
            } else if (gcFirstLv.isShown()) {
                closeFirst(gcFirstLv);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When connectivity returns, the goods and categories are reloaded as in onResume. A
     * disconnect changes nothing here.
     */
    @Override
    public void onNetworkChange(boolean isConnected) {
        if (isConnected) {
            mListView.setVisibility(View.INVISIBLE);
            initGetAllGoodsList(SCROLLMODE.NORMAL);
            getGoodsListByScroll(1);
            getGcList();
        }
    }

    /**
     * 重置列表和分页状态，并设置滚动模式
     */
    private void initGetAllGoodsList(SCROLLMODE scrollMode) {
        mList.clear();
        mLists.clear();
        searchLists.clear();
        adapter.notifyDataSetChanged();

        mIsShowLastPageInfo = false;
        mIsLoadingMore = true;
        mCurrentPage = 1;

        this.mScrollMode = scrollMode;
    }

}
