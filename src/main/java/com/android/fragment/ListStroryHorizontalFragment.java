/*
 * Shows one category's product list as a horizontal staggered grid, filling it first from a
 * locally cached JSON page and then from a network request that also refreshes that cache.
 * newInstance stores the category id in the arguments, and onCreateView binds the view, attaches
 * the adapter and calls initData to load page one. loadMore appends further pages starting at
 * offset. dataToView replaces the whole list while loadMore only adds to it, and both work on the
 * same data list the adapter was built on. Selection is kept in selectIndex and selectView, set by
 * selectItem or selectItemTemplateId and reapplied by convert whenever a row is bound.
 */
package com.android.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.bean.ProductListBean;
import com.android.ralvarex.R;
import com.android.utils.GifUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.LayoutManagerUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ListStroryHorizontalFragment extends Fragment {

    private static final String ARG_ID = "id";

    /**
     * Fixed row height in pixels, computed from 150 dp in onCreateView; convert derives each
     * item's width from it.
     */
    private int heightFather;

    RecyclerView storyRecycle;
    Unbinder unbinder;
    private List<ProductListBean.ListBean> data = new ArrayList<>();
    /**
     * Built from data during field initialization, which works because data is declared and
     * assigned on the line above; the adapter and the fragment share this one list.
     */
    private StoryAdapter adapter = new StoryAdapter(R.layout.item_list_story_layout_horizontal, data);
    private SceneDao sceneDao = null;
    /**
     * Position from which loadMore asks for the next page; dataToView sets it to the page size,
     * and each appended page sets it to the full list size.
     */
    public int offset = 0;
    /**
     * Request body fields: initData overwrites its keys, while loadMore clears and rebuilds it.
     */
    private HashMap<String, String> params = new HashMap<>();

    private OnItemClickListenerStroryHorizontal clickListenerStroryHorizontal = null;

    public void setClickListenerStroryHorizontal(OnItemClickListenerStroryHorizontal clickListenerStroryHorizontal) {
        this.clickListenerStroryHorizontal = clickListenerStroryHorizontal;
    }

    /**
     * Callback receiving the clicked row's view, its adapter position and the matching entry of
     * data.
     */
    public interface OnItemClickListenerStroryHorizontal {
        void onItemClick(View view, int position, ProductListBean.ListBean item);
    }

    /**
     * initData and loadMore read the category id back from the arguments, so the fragment expects
     * to be created through this factory.
     */
    public static ListStroryHorizontalFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        ListStroryHorizontalFragment fragment = new ListStroryHorizontalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Index into data of the selected row, or -1 for none; selectView is the marker view currently
     * shown for it.
     */
    private int selectIndex = -1;
    private View selectView = null;

    /**
     * Hides the current marker and resets the index, so convert no longer marks any row when it
     * rebinds.
     */
    public void clearSelect() {
        if (selectView != null) {
            selectView.setVisibility(View.INVISIBLE);
            selectView = null;
        }
        selectIndex = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_strory_horizontal, container, false);
        // Converted on each view creation so the row height follows screen density; at a density
        // of 2 this gives 300 px.
        heightFather = UIUtils.dipToPx(getContext(), 150);
        Log.w("wlb", " heightFather " + heightFather);
        unbinder = ButterKnife.bind(this, view);
        storyRecycle.setLayoutManager(LayoutManagerUtils.getStaggeredGridLayoutManager_HORIXONTAL());
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        storyRecycle.setAdapter(adapter);
        initData();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (clickListenerStroryHorizontal != null) {
                    // position can index data directly because data is the list the adapter was
                    // constructed with.
                    clickListenerStroryHorizontal.onItemClick(view, position, data.get(position));
                }
            }
        });
        return view;
    }

    /**
     * Moves the marker to the given row view: hides the previous marker, shows this view's
     * select_true child and records the index; a null view leaves the selection unchanged.
     */
    public void selectItem(View this_view, int index) {
        if (this_view == null) {
            return;
        }
        if (selectView != null) {
            selectView.setVisibility(View.INVISIBLE);
        }
        selectView = this_view.findViewById(R.id.select_true);
        selectView.setVisibility(View.VISIBLE);
        selectIndex = index;
    }

    /**
     * Selects by item id rather than by view: finds the first entry whose id matches, stores its
     * index and rebinds that row so convert shows the marker; no match or an empty list changes
     * nothing.
     */
    public void selectItemTemplateId(int templateID) {
        if (data == null || data.size() <= 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == templateID) {
                selectIndex = i;
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Loads page one: creates the DAO once and creates its table if needed, shows any cached page
     * while data is still empty, then posts a request for offset 0 with a limit of 20.
     */
    public void initData() {
        FragmentActivity activity = getActivity();
        if (sceneDao == null) {
            sceneDao = new SceneDao(activity);
            if (!sceneDao.isDataExist()) {
                sceneDao.initTable();
            }
        }
        // The cache is read only while no items are shown, so calling initData again does not
        // replace a list already on screen before the network reply arrives.
        if (data.size() < 1) {
            String str = sceneDao.getHomeDate(String.valueOf(getArguments().getInt(ARG_ID)));
            if (str != null) {
                dataToView(str);
            }
        }
        params.put("cate_id", String.valueOf(getArguments().getInt(ARG_ID)));
        params.put("offset", "0");
        params.put("limit", "20");
        // Logged-in users send their stored token and uid; otherwise both are sent as empty
        // strings.
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            params.put("token", PreferencesMgr.getString("token", ""));
            params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        } else {
            params.put("token", "");
            params.put("uid", "");
        }
        OkGo.<String>post("https://api.jianmovie.com/productlist")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(getContext(), params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ContentValues cv = new ContentValues();
                        cv.put("info", response.body());
                        // Tries to update the cached row for this category first; when
                        // updateHomeDate returns false, a new row is inserted instead.
                        if (!sceneDao.updateHomeDate(String.valueOf(getArguments().getInt(ARG_ID)), cv)) {
                            // single quotes are doubled so the body stays inside the SQL literal
                            String info = response.body() == null ? null : response.body().replace("'", "''");
                            sceneDao.execSQL("insert into homedate (sId, info) values('" + String.valueOf(getArguments().getInt(ARG_ID)) + "' ,'" + info + "')");
                        }
                        // The fresh page replaces whatever the cache showed.
                        dataToView(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Replaces the list with the parsed page and sets offset to its size, so 20 items give an
     * offset of 20; data is cleared before parsing, so malformed JSON or an empty list leaves the
     * view empty after the final notify.
     */
    private void dataToView(String json) {
        Log.w("json", json);
        data.clear();
        try {
            ProductListBean productListBean = GsonUtils.getGson().fromJson(json, ProductListBean.class);
            if (productListBean != null && productListBean.getList().size() > 0) {
                offset = productListBean.getList().size();
                data.addAll(productListBean.getList());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the page starting at offset with the same fields as initData; the activity is used
     * only for the toast shown when a page comes back empty.
     */
    public void loadMore(final Activity activity) {
        params.clear();
        params.put("cate_id", String.valueOf(getArguments().getInt(ARG_ID)));
        params.put("offset", String.valueOf(offset));
        params.put("limit", "20");
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            params.put("token", PreferencesMgr.getString("token", ""));
            params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        } else {
            params.put("token", "");
            params.put("uid", "");
        }
        OkGo.<String>post("https://api.jianmovie.com/productlist")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(getContext(), params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            ProductListBean productListBean = GsonUtils.getGson().fromJson(response.body(), ProductListBean.class);
                            if (productListBean != null && productListBean.getList().size() > 0) {
                                data.addAll(productListBean.getList());
                                // Offset follows the total count: 20 shown plus a page of 15 gives
                                // 35 for the next request.
                                offset = data.size();
                                adapter.notifyDataSetChanged();
                            } else {
                                // A null result or an empty list shows a no-more-items toast and
                                // leaves offset unchanged.
                                ToastUtils.showToast(activity, "没有更多了哦");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears storyRecycle through the binding; unbind throws if the binding was already
        // cleared.
        unbinder.unbind();
    }

    /**
     * Binds one product per row, sizing each item to keep the fixed height and its own aspect
     * ratio.
     */
    private class StoryAdapter extends BaseQuickAdapter<ProductListBean.ListBean, BaseViewHolder> {

        public StoryAdapter(int layoutResId, List<ProductListBean.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        public void onViewRecycled(BaseViewHolder holder) {
            // Hides the GIF view of a recycled row so a reused holder stops showing the previous
            // item's animation until convert loads the new one.
            GifImageView gifImageView = holder.getView(R.id.showCodeViewImage);
            if (gifImageView.getVisibility() == View.VISIBLE) {
                gifImageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewDetachedFromWindow(BaseViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ProductListBean.ListBean item) {
            // Suffix added to the title: one label for type 1, another for type 2, and none for
            // any other type.
            String type = "";
            if (item.getType() == 1) {
                type = "（图片）";
            } else if (item.getType() == 2) {
                type = "（GIF动图）";
            }
            // Reapplies the selection marker on every bind because row views are reused; the row
            // whose position in data equals selectIndex becomes selectView.
            if (selectIndex == data.indexOf(item)) {
                helper.setVisible(R.id.select_true, true);
                selectView = helper.getView(R.id.select_true);
            } else {
                helper.getView(R.id.select_true).setVisibility(View.INVISIBLE);
            }
            helper.getView(R.id.gg_layout).setVisibility(View.GONE);
            helper.getView(R.id.content_layout).setVisibility(View.VISIBLE);
            // A positive price shows a coin amount and zero or less shows a free label; the price
            // view is hidden right after.
            helper.setText(R.id.title, item.getName() + type)
                    .setText(R.id.likeNumber, String.valueOf(item.getUseNum()))
                    .setText(R.id.userName, item.getNickname())
                    .setText(R.id.price, String.valueOf(item.getPrice() > 0 ? item.getPrice() + "金币" : "免费"));
            helper.setVisible(R.id.price, false);
            final ImageView imageView = helper.getView(R.id.image);
            GifImageView gifImageView = helper.getView(R.id.showCodeViewImage);
            // Width over height as a float, so 1080 by 1920 gives 0.5625, and with a 300 px row
            // height the item becomes 168 px wide.
            float rate = (float) item.getWidth() / item.getHeight();
            ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
            int thisitemwidth = (int) (heightFather * rate);
            Log.w("wlb", " thisitemwidth  " + thisitemwidth + " rate " + rate);
            layoutParams.width = thisitemwidth;
            helper.itemView.setLayoutParams(layoutParams);
            // Both image views get the same explicit size as the row, so CENTER_CROP fills it.
            if (getActivity() != null) {
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(thisitemwidth, heightFather));
                gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(thisitemwidth, heightFather));
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The static image view is hidden in both branches and shown again below only when a
            // cover exists; a GIF url, when present, loads into the GIF view.
            if (!TextUtils.isEmpty(item.getGif())) {
                imageView.setVisibility(View.GONE);
                GifUtils.downloadGif(item.getGif(), gifImageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            GlideImageLoader.loadHeadImage(getActivity().getApplicationContext(), item.getAvatar(), helper.getView(R.id.headImage));
            if (!TextUtils.isEmpty(item.getCover())) {
                imageView.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImage(getActivity().getApplicationContext(), item.getCover(), imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

    }
}
