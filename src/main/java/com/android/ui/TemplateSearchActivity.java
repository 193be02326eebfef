/*
 * Searches products by keyword and shows the results in a two-column staggered grid. A search
 * starts from the keyboard's search action or from the cancel_search button. initData posts token,
 * uid and keyword, and on a success flag of 1 it refills the data list that StoryAdapter renders.
 * Tapping a result opens the detail screen with the tapped id and the ids of all results whose
 * ggType is not 1000. The tishi_text hint appears when a successful reply holds no items or when
 * the success flag is not 1.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.bean.ProductListBean;
import com.android.ralvarex.R;
import com.android.utils.GifUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.LayoutManagerUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class TemplateSearchActivity extends AppCompatActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private StoryAdapter adapter;
    /**
     * This is the adapter's own backing list, handed to StoryAdapter in onCreate. It must be
     * cleared and refilled in place, not replaced, and each change must be followed by
     * notifyDataSetChanged.
     */
    private List<ProductListBean.ListBean> data = new ArrayList<>();
    /**
     * Request body fields, reused across searches and cleared before each one so no earlier
     * keyword lingers.
     */
    private HashMap<String, String> params = new HashMap<>();
    @BindView(R.id.editSearchView)
    EditText editSearchView;
    @BindView(R.id.cancel_search)
    TextView cancel_search;
    @BindView(R.id.back)
    RelativeLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_search);
        StatusBarCompat.setStatusBarColor(this, 0xffffffff);
        // Binding must run before initView, which reads editSearchView, and before the recycler
        // view is configured.
        ButterKnife.bind(this);
        initView();
        recyclerView.setLayoutManager(LayoutManagerUtils.getStaggeredGridLayoutManager());
        adapter = new StoryAdapter(R.layout.item_list_story_layout, data);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(TemplateSearchActivity.this, TemplatePageStyleDetailActivity.class);
                // position indexes data, the same list the adapter shows, so it maps to the tapped
                // item.
                intent.putExtra("id", data.get(position).getId());
                ArrayList<Integer> ids = new ArrayList<>();
                // ids holds every result whose ggType is not 1000, in display order; results with
                // ggType 1, 1000 and 2 give two ids. The tapped id goes separately, even when its
                // own ggType is 1000.
                for (ProductListBean.ListBean listBean : data) {
                    if (listBean.getGgType() != 1000) {
                        ids.add(listBean.getId());
                    }
                }
                intent.putIntegerArrayListExtra("ids", ids);
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "button_searchpage_tdetail");
            }
        });
        MobclickAgent.onEvent(getApplicationContext(), "page_search");
    }

    private void initView() {
        editSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action is consumed. It returns true even for empty
                // text, which is then ignored; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (editSearchView.getText() != null && !editSearchView.getText().toString().isEmpty()) {
                        initData(editSearchView.getText().toString());
                        // Focus stays on the field while the soft keyboard is hidden through the
                        // field's window token.
                        editSearchView.setFocusable(true);
                        editSearchView.setFocusableInTouchMode(true);
                        editSearchView.requestFocus();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editSearchView.getWindowToken(), 0);
                    }

                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session follows this screen's visible time.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Each call posts a new request, and nothing here cancels an earlier one. The list and hint
     * are updated only in the success callback.
     */
    private void initData(String serach) {
        if (params.size() > 0) {
            params.clear();
        }
        // A missing token sends an empty string, and a missing uid sends "0".
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("keyword", serach);
        OkGo.<String>post("https://api.search-host.example/productsearch").upJson(NetworkOper.buildQueryParam(this, params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    // optInt yields 0 when success is missing or not numeric. Such replies take
                    // the else branch, which keeps the old results and shows tishi_text.
                    int status = object.optInt("success");
                    if (status == 1) {
                        // The list is emptied before parsing, so a successful reply with no items
                        // clears the previous results.
                        data.clear();
                        ProductListBean listBean = GsonUtils.getGson().fromJson(response.body(), ProductListBean.class);
                        if (listBean != null && listBean.getList() != null && listBean.getList().size() > 0) {
                            data.addAll(listBean.getList());
                            adapter.notifyDataSetChanged();
                        }
                        adapter.notifyDataSetChanged();
                        if (data.size() > 0) {
                            findViewById(R.id.tishi_text).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.tishi_text).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.tishi_text).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged, and the grid and hint keep their previous
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network errors leave the list and hint unchanged.
                super.onError(response);
            }
        });
    }


    private class StoryAdapter extends BaseQuickAdapter<ProductListBean.ListBean, BaseViewHolder> {

        public StoryAdapter(int layoutResId, List<ProductListBean.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        public void onViewRecycled(BaseViewHolder holder) {
            // Recycled holders get their GIF view hidden, so a reused card does not show the
            // previous item's animation before convert runs again.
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
        protected void convert(BaseViewHolder helper, ProductListBean.ListBean item) {
            // Type 1 appends a picture label and type 2 a GIF label to the title; other types add
            // nothing.
            String typeStr = "";
            if (item.getType() == 1) {
                typeStr = "（图片）";
            } else if (item.getType() == 2) {
                typeStr = "（GIF动图）";
            }

            // gg_layout is hidden and content_layout shown for every item in this list.
            helper.getView(R.id.gg_layout).setVisibility(View.GONE);
            helper.getView(R.id.content_layout).setVisibility(View.VISIBLE);
            helper.setText(R.id.title, item.getName() + typeStr).setText(R.id.userName, item.getNickname());
            ImageView iv_tag = helper.getView(R.id.iv_tag);
            ImageView showCodeImage = helper.getView(R.id.image);
            GifImageView gifImageView = helper.getView(R.id.showCodeViewImage);

            // Price takes precedence: a priced item shows the coin tag even if it is VIP, a free
            // VIP item shows the VIP tag, and other items show no tag.
            if (item.getPrice() > 0) {
                iv_tag.setVisibility(View.VISIBLE);
                iv_tag.setImageResource(R.mipmap.cointag_icon);
            } else {
                if (item.getVip() == 1) {
                    iv_tag.setVisibility(View.VISIBLE);
                    iv_tag.setImageResource(R.mipmap.viptag_icon);
                } else {
                    iv_tag.setVisibility(View.GONE);
                }
            }

            // Both image views get a height of half the screen width divided by width/height. With
            // a 1080 px screen and a 540x960 item, scale is 0.5625, 1080/2 = 540, and 540/0.5625 =
            // 960 px, which keeps the item's aspect ratio in a half-width column.
            float scale = (float) item.getWidth() / (float) item.getHeight();
            showCodeImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getWindowManager().getDefaultDisplay().getWidth() / 2 / scale)));
            gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getWindowManager().getDefaultDisplay().getWidth() / 2 / scale)));
            showCodeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A GIF URL starts its download into the GIF view. The static image is hidden in both
            // branches here, and the cover check below decides its visibility again.
            if (!TextUtils.isEmpty(item.getGif())) {
                showCodeImage.setVisibility(View.GONE);
                GifUtils.downloadGif(item.getGif(), gifImageView);
            } else {
                showCodeImage.setVisibility(View.GONE);
            }

            GlideImageLoader.loadHeadImage(getApplicationContext(), item.getAvatar(), helper.getView(R.id.headImage));
            // A non-empty cover makes the static image visible and loads it; with no cover it
            // stays hidden.
            if (!TextUtils.isEmpty(item.getCover())) {
                showCodeImage.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImage(getApplicationContext(), item.getCover(), showCodeImage);
            } else {
                showCodeImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One handler serves three bound views. cancel_search runs the same search as the keyboard
     * action and does nothing when the field is empty.
     */
    @OnClick({R.id.back, R.id.cancel_search, R.id.clear_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.clear_text:
                // Clears the text only; the current results stay on screen.
                editSearchView.setText("");
                break;
            case R.id.cancel_search:
                if (editSearchView.getText().toString().length() == 0) {
                    return;
                }
                initData(editSearchView.getText().toString());
                editSearchView.setFocusable(true);
                editSearchView.setFocusableInTouchMode(true);
                editSearchView.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editSearchView.getWindowToken(), 0);

                break;
        }
    }
}
