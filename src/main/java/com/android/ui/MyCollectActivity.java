/*
 * Shows the user's saved items in a grid and lets the user open one, or delete some or all of
 * them. onCreate binds the views, starts the list request and wires item clicks, and the list
 * reply fills the shared data list that the adapter draws. The manager button turns a selection
 * mode on or off, held in isShow. In that mode an item click adds a bean to chosen or removes it;
 * otherwise the click opens a detail screen. Delete and clear-all both send the ids in chosen to
 * the server, and beans leave data only after a success reply.
 */
package com.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.bean.MyCollectBean;
import com.android.ralvarex.R;
import com.android.utils.DeviceUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.LayoutManagerUtils;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.githang.statusbar.StatusBarCompat;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectActivity extends AppCompatActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private StoryAdapter adapter;
    /**
     * Backing list shared with the adapter, which is built on this same list, so adding or
     * removing here and then calling a notify method is how the grid changes.
     */
    private List<MyCollectBean> data = new ArrayList<>();
    /**
     * Beans marked in selection mode; it holds the same bean objects that are in data, so the
     * delete callback can remove each of them from data.
     */
    private List<MyCollectBean> chosen = new ArrayList<>();

    @BindView(R.id.manager)
    TextView manager;
    @BindView(R.id.delete_all)
    TextView delete_all;
    @BindView(R.id.delete)
    TextView delete;
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.bottomView)
    LinearLayout bottomView;

    /**
     * True while selection mode is on; it decides whether an item click toggles a selection or
     * opens the detail screen.
     */
    private boolean isShow = false;

    /**
     * Reused request map; initData clears it before refilling, so no stale entries go out.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#F5F5F5"));
        ButterKnife.bind(this);
        // The list request starts before the adapter exists; its callback runs when the request
        // completes, and the beans it adds go into data, which the adapter is built on.
        initData();

        recyclerView.setLayoutManager(LayoutManagerUtils.getStaggeredGridLayoutManager());
        adapter = new StoryAdapter(R.layout.item_list_collect_layout, data);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isShow) {
                    // Toggle: an unchosen item (0) becomes chosen (1) and joins chosen, and a
                    // chosen one goes back; the label tracks chosen.size(), so picking two items
                    // and unpicking one shows 删除(1).
                    if (data.get(position).getIsChoose() == 0) {
                        data.get(position).setIsChoose(1);
                        chosen.add(data.get(position));
                    } else {
                        data.get(position).setIsChoose(0);
                        chosen.remove(data.get(position));
                    }
                    delete.setText("删除(" + chosen.size() + ")");
                    // Only this row is rebound, so its check image switches between the two
                    // marquee icons.
                    adapter.notifyItemChanged(position);
                } else {
                    Intent intent = new Intent(MyCollectActivity.this, TemplatePageStyleDetailActivity.class);
                    intent.putExtra("id", data.get(position).getPid());
                    // Every pid in list order goes with the tapped pid, so the detail screen gets
                    // the whole collection, not just one item.
                    ArrayList<Integer> list = new ArrayList<>();
                    for (MyCollectBean myCollectBean : data) {
                        list.add(myCollectBean.getPid());
                    }
                    intent.putIntegerArrayListExtra("ids", list);
                    startActivity(intent);
                }
            }
        });

        /* 自定义event事件_我的收藏页面 */
        MobclickAgent.onEvent(getApplicationContext(), "page_collection");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing needs onResume and onPause paired on every resume and pause.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    private void initData() {
        // Posts token and uid through NetworkOper.buildQueryParam. On a reply whose success is 1,
        // each element of list becomes a bean appended to data, and the grid is refreshed once
        // after the loop.
        if (params.size() > 0) {
            params.clear();
        }
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));

        OkGo.<String>post("https://api.clipstudio.example/collectlist").upJson(NetworkOper.buildQueryParam(this, params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // optInt gives 0 when success is absent, so such a reply counts as a failure
                    // and leaves data untouched.
                    int success = jsonObject.optInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                            int id = jsonObject2.optInt("id");
                            int designer_id = jsonObject2.optInt("designer_id");
                            int pid = jsonObject2.optInt("pid");
                            String cover = jsonObject2.optString("cover");
                            String name = jsonObject2.optString("name");
                            String addtime = jsonObject2.optString("addtime");
                            int price = jsonObject2.optInt("price");
                            int use_num = jsonObject2.optInt("use_num");
                            int height = jsonObject2.optInt("height");
                            int width = jsonObject2.optInt("width");
                            String avatar = jsonObject2.optString("avatar");
                            String nickname = jsonObject2.optString("nickname");
                            // vip falls back to 0 and min_version to an empty string when absent;
                            // the other fields take optInt's 0 or optString's empty string.
                            int isvip = jsonObject2.optInt("vip", 0);
                            String min_version = jsonObject2.optString("min_version", "");

                            MyCollectBean bean = new MyCollectBean(id, designer_id, pid, cover, name, addtime, price, use_num, height, width,
                                    avatar, nickname, 1, 0, isvip, min_version);
                            data.add(bean);
                        }

                        adapter.notifyDataSetChanged();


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

    @OnClick({R.id.back, R.id.manager, R.id.delete_all, R.id.delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Turning the mode off sets isShow to 1 and isChoose to 0 on every bean, empties
            // chosen and resets the label. Turning it on sets isShow to 0 on every bean, which
            // convert reads as showing the check image.
            case R.id.manager:
                if (isShow) {
                    manager.setText("管理");
                    isShow = false;
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            data.get(i).setIsShow(1);
                            data.get(i).setIsChoose(0);
                        }
                        chosen.clear();
                        delete.setText("删除(0)");
                    }
                } else {
                    // Selection mode cannot start on an empty list: a toast shows and isShow stays
                    // false, so the bottom bar stays hidden below.
                    if (data.size() == 0) {
                        ToastUtils.showToast(this, "您还未收藏任何内容呢.");
                    } else {
                        manager.setText("取消");
                        isShow = true;
                        if (data.size() > 0) {
                            for (int i = 0; i < data.size(); i++) {
                                data.get(i).setIsShow(0);
                            }
                        }
                    }
                }

                // Runs after either branch, so the bottom bar and every row's check image follow
                // the new mode.
                bottomView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete_all:
                //全选(清空)
                if (data != null && data.size() > 0) {
                    // Clear-all asks for confirmation first, and only the OK button sends ids. The
                    // dialog is not cancelable, so it closes only through one of its two buttons.
                    MessageDialog.show("确定要清空吗？清空后永久无法找回，请谨慎操作。", "", "清空", "取消")
                            .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog baseDialog, View v) {
                                    baseDialog.dismiss();
                                    return true;
                                }
                            }).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            // Putting all of data into chosen lets the success callback of delete
                            // remove these beans from data just as it removes a manual selection.
                            chosen.addAll(data);
                            int[] ids = new int[chosen.size()];
                            if (chosen.size() > 0) {
                                for (int i = 0; i < chosen.size(); i++) {
                                    ids[i] = chosen.get(i).getId();
                                }
                                delete(ids);
                            }
                            return true;
                        }
                    }).setCancelable(false);
                }
                break;
            case R.id.delete:
                //删除选中的
                int[] ids = new int[chosen.size()];
                if (chosen.size() > 0) {
                    for (int i = 0; i < chosen.size(); i++) {
                        ids[i] = chosen.get(i).getId();
                    }
                    delete(ids);
                }
                break;
        }
    }

    //删除
    private void delete(int[] ids) {
        // Builds the JSON body by hand: token, uid, os 1, the app version name as osv, and the ids
        // array. device_id is read from DeviceUtils.getImei only once the is_privacy_agree
        // preference is true; otherwise it is the string 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", PreferencesMgr.getString("token", ""));
            jsonObject.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
            jsonObject.put("os", "1");
            jsonObject.put("osv", DeviceUtils.getVersionName(MyCollectActivity.this));
            if (PreferencesMgr.getBoolean("is_privacy_agree", false)) {
                jsonObject.put("device_id", DeviceUtils.getImei(MyCollectActivity.this));
            } else {
                jsonObject.put("device_id", "0");
            }
            jsonObject.put("ids", new JSONArray(ids));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success 1, every bean in chosen is removed from data and chosen is cleared; any other
        // success value shows the server's error_msg as a toast.
        OkGo.<String>post("https://api.clipstudio.example/collectdel").upJson(jsonObject).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int success = jsonObject.optInt("success");
                    if (success == 1) {

                        //android端删除data，adapter刷新
                        if (chosen.size() > 0) {
                            for (int i = 0; i < chosen.size(); i++) {
                                data.remove(chosen.get(i));
                            }
                            chosen.clear();
                            delete.setText("删除(0)");
                            adapter.notifyDataSetChanged();

                            // Removing the last item ends selection mode and hides the bottom bar,
                            // in line with the rule that the mode cannot start on an empty list.
                            if (data.size() == 0) {
                                manager.setText("管理");
                                isShow = false;
                                bottomView.setVisibility(View.GONE);
                            }
                        }
                        ToastUtils.showToast(MyCollectActivity.this, "删除成功");

                    } else {
                        ToastUtils.showToast(MyCollectActivity.this, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds each bean to one grid cell; it reads the activity's window width, which is why it is
     * an inner class.
     */
    private class StoryAdapter extends BaseQuickAdapter<MyCollectBean, BaseViewHolder> {
        public StoryAdapter(int layoutResId, List<MyCollectBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyCollectBean item) {
            helper
                    .setText(R.id.title, item.getName())
                    .setText(R.id.userName, item.getNickname());

            // The cover keeps its aspect ratio at half the screen width. For example, width 600
            // and height 900 give a ratio of 0.667, and on a 1080-pixel screen 540 / 0.667 = 810
            // pixels tall.
            float ratio = (float) item.getWidth() / (float) item.getHeight();
            int height = (int) ((getWindowManager().getDefaultDisplay().getWidth() / 2) / ratio);
            ImageView pic = helper.getView(R.id.image);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            pic.setLayoutParams(lp);
            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // A cell with no cover hides its image view entirely, so the height set above has no
            // visible effect.
            if (!TextUtils.isEmpty(item.getCover())) {
                pic.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImage(getApplicationContext(), item.getCover(), pic);
            } else {
                pic.setVisibility(View.GONE);
            }

            ImageView headImage = helper.getView(R.id.headImage);
            GlideImageLoader.loadImage(getApplicationContext(), item.getAvatar(), headImage);


            // This local view hides the activity's manager field. isShow 0 shows the check image
            // and any other value hides it; isChoose 0 picks the unselected icon and any other
            // value the selected one.
            ImageView manager = helper.getView(R.id.manager);
            if (item.getIsShow() == 0) {
                manager.setVisibility(View.VISIBLE);
                if (item.getIsChoose() == 0) {
                    manager.setImageResource(R.mipmap.btn_marquee);
                } else {
                    manager.setImageResource(R.mipmap.btn_marquee_pre);
                }
            } else {
                manager.setVisibility(View.GONE);
            }
        }
    }
}
