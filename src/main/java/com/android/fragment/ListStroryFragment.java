/*
 * Shows a staggered grid of products for one category, whose id comes from the arguments set in
 * newInstance. initData first renders that category's cached JSON from SceneDao when nothing is
 * loaded yet. It then posts for the first 20 items, stores the response in the homedate table and
 * renders it again. loadMore asks for the next page from offset and appends the results. The list,
 * the adapter and offset are shared by both loaders. A click opens the detail screen with the
 * clicked id and the ids of the loaded items.
 */
package com.android.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import com.android.constant.ApiConstant;
import com.android.constant.KeyConstant;
import com.android.ralvarex.R;
import com.android.ui.TemplatePageStyleDetailActivity;
import com.android.utils.GifUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.LayoutManagerUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ListStroryFragment extends Fragment {
    private FragmentActivity mActivity;
    RecyclerView storyRecycle;
    /**
     * The adapter is handed this exact list instance, so loaders mutate it in place and call
     * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<ProductListBean.ListBean> data = new ArrayList<>();
    private StoryAdapter adapter = new StoryAdapter(R.layout.item_list_story_layout,data);
    Unbinder unbinder;

    private SceneDao sceneDao = null;
    /**
     * Start index for the next page. dataToView sets it to the first page's size, and loadMore
     * sets it to the total loaded.
     */
    public int offset = 0;
    /**
     * Reused across requests. loadMore clears it first, while initData simply overwrites the same
     * five keys.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Read with getArguments().getInt in several places, so the fragment must be built through
     * newInstance. Otherwise getArguments() returns null and those reads throw.
     */
    private static final String ARG_ID = "id";

    public static ListStroryFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        ListStroryFragment fragment = new ListStroryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_strory, container, false);
        mActivity = getActivity();
        // Fills storyRecycle through the generated binding, so it must run before the layout
        // manager is set on the next line.
        unbinder = ButterKnife.bind(this, view);
        storyRecycle.setLayoutManager(LayoutManagerUtils.getStaggeredGridLayoutManager());
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        storyRecycle.setAdapter(adapter);
        // The cached page may render here synchronously, before the network response arrives.
        initData();// 加载数据
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), TemplatePageStyleDetailActivity.class);
                // position indexes data directly, which is valid because the adapter displays that
                // same list.
                intent.putExtra("id",data.get(position).getId());
                intent.putExtra("cate_id", String.valueOf(getArguments().getInt(ARG_ID)));
                ArrayList<Integer> list =new ArrayList<>();
                // Collects ids of all loaded items except those whose ggType is 1000. For example,
                // ids 5, 7 and 9 with 7 marked 1000 give the list [5, 9].
                for (ProductListBean.ListBean listBean:data
                     ) {
                    if(listBean.getGgType() !=1000){
                        list.add(listBean.getId());
                    }
                }
                intent.putIntegerArrayListExtra("ids",list);
                startActivity(intent);
            }
        });
        return view;
    }


    public void initData() {
        FragmentActivity activity = getActivity();
        // 首先查询缓存 是否存在 如果不存在 则写入
        if (sceneDao == null) {
            sceneDao = new SceneDao(activity);
            if (!sceneDao.isDataExist()) {
                // 数据库创建 并没有表
                sceneDao.initTable();
            }
        }
        // Cached JSON is shown only while the list is empty, so a reload after content is visible
        // does not repaint stale data first.
        if (data.size() < 1) {
            // 先显示缓存
            String str = sceneDao.getHomeDate(String.valueOf(getArguments().getInt(ARG_ID) ));
            if (str != null) {
                dataToView(str);
            }
        }
        // initData always requests the first page (offset 0, limit 20), replacing whatever the
        // list held.
        params.put("cate_id", String.valueOf(getArguments().getInt(ARG_ID) ));
        params.put("offset", "0");
        params.put("limit", "20");
        // Logged-out requests still send the token and uid keys, but as empty strings.
        if(PreferencesMgr.getBoolean("isLogin",false)){
            params.put(KeyConstant.KEY_TOKEN, PreferencesMgr.getString("token",""));
            params.put(KeyConstant.KEY_UID, String.valueOf(PreferencesMgr.getInt("uid",0)));
        }else{
            params.put(KeyConstant.KEY_TOKEN, "");
            params.put(KeyConstant.KEY_UID, "");
        }

        // Tagging with the fragment groups these requests so OkGo can cancel them by this tag.
        OkGo.<String>post(ApiConstant.PRODUCT_LIST).tag(this)// 请求方式和请求url
                .upJson(NetworkOper.buildQueryParam(getContext(), params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                //缓存数据
                ContentValues values = new ContentValues();
                values.put("info", response.body());
                // Tries to update the row for this category id first, and inserts a new row only
                // when nothing was updated. The body is quoted with sqlEscapeString, while the id
                // is a number converted to text.
                boolean updated = sceneDao.updateHomeDate(String.valueOf(getArguments().getInt(ARG_ID)), values);
                if (!updated) {
                    sceneDao.execSQL("insert into homedate (sId, info) values('" + String.valueOf(getArguments().getInt(ARG_ID)) + "' ," + DatabaseUtils.sqlEscapeString(String.valueOf(response.body())) + ")");
                }
                // The raw body is cached before it is parsed, so an unparseable response is still
                // stored and will be shown from cache next time.
                dataToView(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // On failure nothing is changed, so any cached page stays on screen.
                super.onError(response);
            }
        });
    }

    private void dataToView(String json) {
        Log.w("json", json);
        // The list is cleared before parsing. If parsing fails, the list is empty, or getList() is
        // null (which throws inside the try), the grid is left empty after the refresh below.
        data.clear();
        try {
            ProductListBean bean = GsonUtils.getGson().fromJson(json, ProductListBean.class);
            if (bean != null && bean.getList().size() > 0) {
                // With a first page of 20 items, the next loadMore asks for offset 20.
                offset = bean.getList().size();
                data.addAll(bean.getList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    public void loadMore(final Activity  activity) {
        // Clearing first means no key from an earlier request can leak into this one.
        params.clear();
        params.put("cate_id", String.valueOf(getArguments().getInt(ARG_ID)));
        params.put("offset", String.valueOf(offset));
        params.put("limit", "20");
        if(PreferencesMgr.getBoolean("isLogin",false)){
            params.put(KeyConstant.KEY_TOKEN, PreferencesMgr.getString("token",""));
            params.put(KeyConstant.KEY_UID, String.valueOf(PreferencesMgr.getInt("uid",0)));
        }else{
            params.put(KeyConstant.KEY_TOKEN, "");
            params.put(KeyConstant.KEY_UID, "");
        }
        OkGo.<String>post(ApiConstant.PRODUCT_LIST).tag(this)// 请求方式和请求url
                .upJson(NetworkOper.buildQueryParam(getContext(), params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    ProductListBean bean = GsonUtils.getGson().fromJson(response.body(), ProductListBean.class);
                    // An empty page leaves offset unchanged and only shows the no-more toast
                    // through the passed activity.
                    if (bean != null && bean.getList().size() > 0) {
                        data.addAll(bean.getList());
                        // Offset follows the total count: 20 loaded plus 20 new gives 40 for the
                        // following request.
                        offset = data.size();
                        adapter.notifyDataSetChanged();
                    } else {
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


    /**
     * Binds one product card per item. Every visibility is set explicitly in convert because row
     * views are recycled between items.
     */
    private class StoryAdapter extends BaseQuickAdapter<ProductListBean.ListBean, BaseViewHolder> {
        public StoryAdapter(int layoutResId, List<ProductListBean.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        public void onViewRecycled(BaseViewHolder holder) {
            // Hides a visible GIF view when its holder is recycled, so the reused row does not
            // keep the previous animation on screen.
            GifImageView gifImageView = holder.getView(R.id.showCodeViewImage);
            if(gifImageView.getVisibility() == View.VISIBLE){
                gifImageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewDetachedFromWindow(BaseViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
        @Override
        protected void convert(BaseViewHolder helper, ProductListBean.ListBean item) {
            // Title suffix: type 1 adds the picture label, type 2 adds the GIF label, and any
            // other type adds nothing.
            String type = "";
            if (item.getType()==1){
                type = "（图片）";
            }else if (item.getType()==2){
                type = "（GIF动图）";
            }
            // 根据预览图片的宽高 调整imageView的比例
            helper.getView(R.id.gg_layout).setVisibility(View.GONE);
            helper.getView(R.id.content_layout).setVisibility(View.VISIBLE);
            helper.setText(R.id.title, item.getName() +type).
                    setText(R.id.userName, item.getNickname());
            ImageView imageView = helper.getView(R.id.image);
            ImageView ivTag = helper.getView(R.id.iv_tag);
            GifImageView gifImageView=helper.getView(R.id.showCodeViewImage);
            // Price wins over membership: an item with price above 0 and vip 1 shows the coin tag.
            if(item.getPrice()>0){
                ivTag.setVisibility(View.VISIBLE);
                ivTag.setImageResource(R.mipmap.cointag_icon);
            }else if(item.getVip() == 1){
                ivTag.setVisibility(View.VISIBLE);
                ivTag.setImageResource(R.mipmap.viptag_icon);
            }else{
                ivTag.setVisibility(View.GONE);
            }
            // Width over height, for example 400 by 800 gives 0.5. On a 1080-pixel-wide screen the
            // row height is 1080 / 2 / 0.5 = 1080. A height of 0 gives an infinite ratio and a
            // 0-pixel-tall view.
            float ratio =  (float)item.getWidth()/(float)item.getHeight();

            // Skips resizing while the fragment is detached, when getActivity() is null.
            if(getActivity() != null){
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()/2/ratio)));
                gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()/2/ratio)));
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // imageView is hidden in both branches here. Its final visibility is decided below by
            // whether a cover URL exists; only the GIF download depends on this check.
            if(!TextUtils.isEmpty(item.getGif())){
                imageView.setVisibility(View.GONE);
                GifUtils.downloadGif(item.getGif(),gifImageView);
            }else {
                imageView.setVisibility(View.GONE);
            }
            GlideImageLoader.loadHeadImage(getActivity().getApplicationContext(), item.getAvatar(), helper.getView(R.id.headImage));
            // The cover decides the still image: if present it is shown and loaded, otherwise it
            // is hidden.
            if(!TextUtils.isEmpty(item.getCover())){
                imageView.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImage(getActivity().getApplicationContext(), item.getCover(), imageView);
            }else{
                imageView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls storyRecycle through the generated binding, so it must not be used after the view
        // is destroyed.
        unbinder.unbind();
    }
}
