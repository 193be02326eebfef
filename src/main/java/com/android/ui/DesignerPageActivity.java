/*
 * Shows one designer's profile and templates. onCreate sets up a two-column staggered grid, then
 * initData posts the designer id with the stored token and uid. The reply fills the header and the
 * shared data list. The adapter binds from that same list and sizes each cover from the template's
 * aspect ratio. A tap sends the chosen id and a filtered id list to the detail screen.
 */
package com.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.bean.ProductListBean;
import com.android.constant.ApiConstant;
import com.android.constant.KeyConstant;
import com.android.ralvarex.R;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 设计师主页：extra designer_id；请求 designerinfo，显示设计师昵称、头像和他的模板，点模板进入模板详情
 */
public class DesignerPageActivity extends AppCompatActivity {

    /**
     * Backing list for the adapter. Each successful reply replaces its contents, and openDetail
     * reads it by adapter position.
     */
    private final List<ProductListBean.ListBean> data = new ArrayList<>();
    /**
     * Reused request map, cleared before each fill so no key from an earlier request carries over.
     */
    private final HashMap<String, String> params = new HashMap<>();
    private TemplateAdapter adapter;
    private TextView title;
    private TextView name;
    private ImageView avatar;
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_page);
        title = findViewById(R.id.title);
        name = findViewById(R.id.designer_name);
        avatar = findViewById(R.id.designer_avatar);
        empty = findViewById(R.id.designer_empty);
        RecyclerView list = findViewById(R.id.designer_list);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TemplateAdapter();
        list.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives designer id 0, which is still sent to the server rather than
        // rejected here.
        initData(getIntent().getIntExtra(KeyConstant.KEY_DESIGNER_ID, 0));
    }

    private void initData(int designerId) {
        params.clear();
        params.put(KeyConstant.KEY_DESIGNER_ID, String.valueOf(designerId));
        params.put(KeyConstant.KEY_TOKEN, PreferencesMgr.getString("token", ""));
        params.put(KeyConstant.KEY_UID, String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.<String>post(ApiConstant.DESIGNER_INFO)
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Any success value other than 1 shows the server's message and leaves
                            // the header and list untouched.
                            if (jsonObject.optInt(KeyConstant.KEY_SUCCESS) != 1) {
                                ToastUtils.showToast(DesignerPageActivity.this, jsonObject.optString(KeyConstant.KEY_MSG));
                                return;
                            }
                            String nickname = jsonObject.optString(KeyConstant.KEY_NICKNAME);
                            title.setText(nickname);
                            name.setText(nickname);
                            GlideImageLoader.loadHeadImage(getApplicationContext(), jsonObject.optString(KeyConstant.KEY_AVATAR), avatar);
                            // The same body is parsed a second time with Gson to get the template
                            // list. A null bean or a null list leaves data empty.
                            ProductListBean bean = GsonUtils.getGson().fromJson(response.body(), ProductListBean.class);
                            data.clear();
                            if (bean != null && bean.getList() != null) {
                                data.addAll(bean.getList());
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view is visible only when the parsed list had no items,
                            // for example after a reply with no list field.
                            empty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            // JSON or Gson failures, and any exception thrown while updating
                            // views, end here with a generic toast.
                            e.printStackTrace();
                            ToastUtils.showExceptionToast(DesignerPageActivity.this);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showErrorToast(DesignerPageActivity.this);
                    }
                });
    }

    private void openDetail(int position) {
        Intent intent = new Intent(this, TemplatePageStyleDetailActivity.class);
        // The tapped template's id is always sent, even when its own ggType is 1000. The ids list
        // collects only items whose ggType differs from 1000, in list order.
        intent.putExtra("id", data.get(position).getId());
        ArrayList<Integer> ids = new ArrayList<>();
        for (ProductListBean.ListBean item : data) {
            if (item.getGgType() != 1000) {
                ids.add(item.getId());
            }
        }
        intent.putIntegerArrayListExtra("ids", ids);
        startActivity(intent);
    }

    private class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_designer_template, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass acts as a plain
            // holder. Child views are looked up on itemView at each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ProductListBean.ListBean item = data.get(position);
            // Types 1 and 2 get a label suffix appended to the name; any other type shows the bare
            // name.
            String suffix = item.getType() == 1 ? "（图片）" : item.getType() == 2 ? "（GIF动图）" : "";
            ((TextView) holder.itemView.findViewById(R.id.designer_item_name)).setText(item.getName() + suffix);
            ImageView cover = holder.itemView.findViewById(R.id.designer_item_cover);
            // The height is set before the image loads, so the cell takes its final size at once.
            // On a 1080-pixel screen a column is 540, and an 800×1200 template gets 540 × 1200 /
            // 800 = 810 pixels.
            if (item.getWidth() > 0 && item.getHeight() > 0) {
                int columnWidth = getResources().getDisplayMetrics().widthPixels / 2;
                cover.getLayoutParams().height = columnWidth * item.getHeight() / item.getWidth();
            } else {
                // Without both dimensions, the cover falls back to a fixed 200 dp height.
                cover.getLayoutParams().height = UIUtils.dipToPx(DesignerPageActivity.this, 200);
            }
            GlideImageLoader.loadImage(getApplicationContext(), item.getCover(), cover);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the tap follows the item even if
                    // positions shifted after this bind.
                    openDetail(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
