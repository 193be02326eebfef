/*
 * Runs the checks before an export from the 3D magic screen and sends the user to recording,
 * payment or login. checkPrice combines the template price with the stored login and VIP flags,
 * then asks the balance endpoint for the user's gold. It then shows a confirm dialog that leads to
 * recording, or a prompt that opens the pay screen. getTextIsOk separately submits user text to a
 * moderation service and either proceeds to recording or lists the flagged terms. Navigation goes
 * back through the host activity, and the text-check callbacks post their UI work through the
 * handler and progress dialog given to the constructor.
 */
package com.android.ui.magic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.ui.LoginActivity;
import com.android.ui.Make3DMagicActivity;
import com.android.utils.NetWorkTextAdjust;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no price or balance state of its own: each check reads login, VIP, token and uid afresh
 * from PreferencesMgr, and the balance is fetched again on every call.
 */
public class MakeCutPriceContext {
    /**
     * Host activity: it is the dialog and intent context and also performs both record
     * navigations.
     */
    private Make3DMagicActivity mContext;
    /**
     * Used only by getTextIsOk, to run the progress-dialog dismissal and the follow-up dialog or
     * navigation on this handler's thread.
     */
    private Handler mHandler;
    /**
     * Shown by the caller before getTextIsOk; every outcome of the text check dismisses it.
     */
    private Dialog progressDialog2;

    public MakeCutPriceContext(Make3DMagicActivity context, Handler handler, Dialog progressDialog2) {
        this.mContext = context;
        this.mHandler = handler;
        this.progressDialog2 = progressDialog2;
    }

    /**
     * Set through setProductInfoBean; its VIP flag picks the 20-gold message text. showRechargePop
     * reads it without a null check, so it must be set before a recharge prompt can be confirmed.
     */
    ProductInfoBean productInfoBean;

    public void setProductInfoBean(ProductInfoBean productInfoBean) {
        this.productInfoBean = productInfoBean;
    }

    /**
     * Leads on to recording after the price confirmation; getTextIsOk uses gotoRecordActivityTrue
     * instead, once the text passes.
     */
    private void gotoRecordActivity() {
        mContext.gotoRecordActivity();
    }

    private void gotoRecordActivityTrue() {
        mContext.gotoRecordActivityTrue();
    }

    /**
     * Offers VIP for a VIP-only template; confirming opens the pay screen with type 1, the same
     * type used by the non-VIP recharge path in initGold.
     */
    public void showMakeNoVip() {
        new AlertDialog.Builder(mContext).setIcon(R.mipmap.ic_launcher).setTitle("VIP专属模板")
                .setMessage("此模版为VIP专属模版，需要开通VIP吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, WXPayEntryActivity.class);
                        intent.putExtra("type", 1);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 金币支付
     */
    public void checkPrice(int nubanNeadPrice) {
        // A price of zero or less means the template itself is free. VIP users then skip the
        // balance check entirely. Everyone else is charged 5 gold for watermark removal, and the
        // flag records that the 5 came from this rule and not from the template.
        boolean isSelectClearShuiyingonly = false;
        if (nubanNeadPrice <= 0) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                // With 0 and is_vip equal to 1, showDialogNext calls gotoRecordActivity at once,
                // so a free export for a VIP shows no dialog at all.
                showDialogNext(0);
                return;
            } else {
                nubanNeadPrice = 5;
                isSelectClearShuiyingonly = true;
            }
        }
        // Only logged-in users reach the balance request; otherwise the dialog names the required
        // amount (for example 5 for a free template) and offers the login screen.
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            initGold(nubanNeadPrice, isSelectClearShuiyingonly);
        } else {
            MessageDialog.show("提示", "此次导出需要" + nubanNeadPrice + "金币，请先登录！", "确定", "取消")
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            baseDialog.dismiss();
                            // Returning false from these DialogX listeners follows the same
                            // pattern used for every MessageDialog in this class, each of which
                            // also calls dismiss explicitly.
                            return false;
                        }
                    }).setCancelButtonClickListener((dialog, v) -> {
                dialog.dismiss();
                return false;
            });
        }

    }

    /**
     * 导出前的确认提示
     */
    private void showDialogNext(int mubanNeadPrice) {
        // Picks the confirmation text; no gold is deducted here, and confirming only calls
        // gotoRecordActivity.
        String str;
        if (mubanNeadPrice > 0) {
            // A VIP template shows a fixed 20-gold text whatever mubanNeadPrice is, while other
            // templates show the actual price.
            if (productInfoBean != null && productInfoBean.getVip() == 1) {
                str = "导出需20金币/每次(VIP免费),确定导出？";
            } else {
                str = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
            }

        } else {
            // Price 0 reaches here from checkPrice for VIPs and from initGold for watermark-only
            // exports.
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                gotoRecordActivity();
                return;
            } else {
                str = "此次导出去水印需5金币，VIP免费，确定导出？";
            }
        }


        MessageDialog.show("提示", str, "确定", "取消")
                .setOkButtonClickListener((dialog, v) -> {
                    gotoRecordActivity();
                    dialog.dismiss();
                    return false;
                })
                .setCancelButtonClickListener((dialog, v) -> {
                    dialog.dismiss();
                    return false;
                });
    }

    /**
     * 获取可用的金币
     */
    private void initGold(final int mubanNeadPrice, final boolean isSelectClearShuiyingonly) {
        // Posts the token and uid from preferences (an empty token and uid 0 when unset) as JSON
        // built by NetworkOper.buildQueryParam, then compares the returned balance with the price.
        HashMap<String, Object> mReviseData = new HashMap<>();
        mReviseData.clear();
        mReviseData.put("token", PreferencesMgr.getString("token", ""));
        mReviseData.put("uid", String.valueOf((PreferencesMgr.getInt("uid", 0))));
        OkGo.<String>post("https://api.videoapp.example/balance")
                .upJson(NetworkOper.buildQueryParam(mContext, mReviseData))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject rootobj = new JSONObject(response.body());
                            int resultCode = rootobj.optInt("code");
                            // Only success equal to 1 carries a usable balance; any other value
                            // skips both dialogs.
                            if (rootobj.optInt("success") == 1) {
                                final int MyGold = rootobj.optInt("balance");
                                String str;
                                // Users who are not logged in, or not VIP, are compared against
                                // the full price. Logged-in VIPs take the else branch and are
                                // compared against half the price.
                                if (!PreferencesMgr.getBoolean("isLogin", false) || PreferencesMgr.getInt("is_vip", 0) != 1) {
                                    // Example: price 30 with a balance of 20 fails here.
                                    // Confirming the dialog then calls showRechargePop(15, 20,
                                    // false, 1).
                                    if (MyGold < mubanNeadPrice) {
                                        // Only the watermark-only case uses the 5-gold text; a
                                        // template that really costs 5 gets the template text.
                                        if (mubanNeadPrice == 5 && isSelectClearShuiyingonly) {
                                            str = "此次导出去水印需5金币/每次(VIP免费),确定导出？";
                                        } else {
                                            if (productInfoBean != null && productInfoBean.getVip() == 1) {
                                                str = "导出需20金币/每次(VIP免费),确定导出？";
                                            } else {
                                                str = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
                                            }
                                        }

                                        MessageDialog.show("提示", str, "确定", "取消")
                                                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                                    @Override
                                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                                        // Both branches pass half the price using integer
                                                        // division, so the watermark charge of 5 is passed
                                                        // on as 2.
                                                        showRechargePop(mubanNeadPrice / 2, MyGold, isSelectClearShuiyingonly, 1);
                                                        baseDialog.dismiss();
                                                        return false;
                                                    }
                                                }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog baseDialog, View v) {
                                                baseDialog.dismiss();
                                                return false;
                                            }
                                        });
                                    } else {
                                        // With enough gold, a watermark-only export passes 0 so
                                        // that showDialogNext shows the 5-gold watermark text and
                                        // not the template text.
                                        showDialogNext(isSelectClearShuiyingonly ? 0 : mubanNeadPrice);
                                    }

                                } else {
                                    // Example: VIP, price 30, balance 14 gives 14 < 15, so a
                                    // recharge prompt with type 2 follows. A balance of 15
                                    // proceeds to showDialogNext(30).
                                    if (MyGold < mubanNeadPrice / 2) {
                                        if (productInfoBean != null && productInfoBean.getVip() == 1) {
                                            str = "导出需20金币/每次(VIP免费),确定导出？";
                                        } else {
                                            str = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
                                        }
                                        MessageDialog.show("提示", str, "确定", "取消")
                                                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                                    @Override
                                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                                        showRechargePop(mubanNeadPrice / 2, MyGold, isSelectClearShuiyingonly, 2);
                                                        baseDialog.dismiss();
                                                        return false;
                                                    }
                                                }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog baseDialog, View v) {
                                                baseDialog.dismiss();
                                                return false;
                                            }
                                        });
                                    } else {
                                        showDialogNext(isSelectClearShuiyingonly ? 0 : mubanNeadPrice);
                                    }
                                }
                            } else {
                                // On code -1997 the stored login flag is cleared, so the next
                                // checkPrice takes the login branch instead of requesting the
                                // balance.
                                if (resultCode == -1997) {
                                    ToastUtils.showToast(mContext, "请重新登陆");
                                    PreferencesMgr.setBoolean("isLogin", false);
                                }
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON lands here and only prints the stack
                            // trace, so the user sees no dialog.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures only run the library default, and nothing is shown to
                        // the user.
                        super.onError(response);
                    }
                });
    }

    /**
     * 实现金币充值
     */
    private void showRechargePop(int neadGoldCount, int MyGold, boolean result, int type) {
        // Login is checked again because the flag can change between checkPrice and the dialog
        // confirmation, for example after a -1997 reply.
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            Intent intent = new Intent();
            intent.setClass(mContext, WXPayEntryActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("isVipModel", productInfoBean.getVip() == 1);
            intent.putExtra("neadGoldCount", neadGoldCount);
            // The extra named result is always true; the watermark-only flag travels in
            // isSelectClearShuiyingonly.
            intent.putExtra("result", true);
            intent.putExtra("isSelectClearShuiyingonly", result);

            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * The callback builds a comma-separated list of flagged terms from the first entry of
     * data.out, covering four categories in a fixed order. An empty list counts as passing.
     */
    public void getTextIsOk(final String s) {
        NetWorkTextAdjust.isOkResult(s, new NetWorkTextAdjust.INetWorkCallback() {
            @Override
            public void onSuccess(String s) {
                String str = "";
                try {
                    JSONObject objs = new JSONObject(s);
                    // Used as a seen-set so that a term reported by several categories is listed
                    // once, at its first position. Example: categories ["a","b"] and ["b","c"]
                    // build "a,b,c,".
                    Map<String, String> map = new HashMap<>();
                    // A null or missing data field leaves str empty, so the text is treated as
                    // passing and recording starts.
                    if (!objs.isNull("data")) {
                        // An empty out array also leaves str empty. A missing category key throws
                        // JSONException, which keeps only the terms collected before it.
                        JSONArray array = objs.getJSONObject("data").getJSONArray("out");
                        if (array.length() > 0) {
                            JSONObject objDeatal = array.getJSONObject(0);
                            JSONArray janArray = objDeatal.getJSONArray("政治敏感监测");
                            JSONArray jyjArray = objDeatal.getJSONArray("违禁品监测");
                            JSONArray jseArray = objDeatal.getJSONArray("色情监测");
                            JSONArray jjfArray = objDeatal.getJSONArray("辱骂监测");
                            for (int i = 0; i < janArray.length(); i++) {
                                String key = janArray.getString(i);
                                if (map.get(key) == null) {
                                    str += key + ",";
                                    map.put(key, key);
                                }
                            }
                            for (int i = 0; i < jyjArray.length(); i++) {
                                String key = jyjArray.getString(i);
                                if (map.get(key) == null) {
                                    str += key + ",";
                                    map.put(key, key);
                                }
                            }
                            for (int i = 0; i < jseArray.length(); i++) {
                                String key = jseArray.getString(i);
                                if (map.get(key) == null) {
                                    str += key + ",";
                                    map.put(key, key);
                                }
                            }
                            for (int i = 0; i < jjfArray.length(); i++) {
                                String key = jjfArray.getString(i);
                                if (map.get(key) == null) {
                                    str += key + ",";
                                    map.put(key, key);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(str)) {
                    // The progress dialog is dismissed and navigation done inside the posted
                    // Runnable, so both run on mHandler's thread rather than the callback's.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            gotoRecordActivityTrue();
                        }
                    });
                } else {
                    // Drops the trailing comma that each appended term leaves behind; str is
                    // non-empty here, so the length is at least 2.
                    final String endStr = str.substring(0, str.length() - 1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            showDialogTextNeadAdjust(endStr);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // On a failed request the progress dialog is dismissed and a toast is shown, and
                // the user stays on the current screen.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog2.dismiss();
                        Toast.makeText(mContext.getApplicationContext(), "网路好像出问题了！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Wraps the flagged terms in quotes inside a fixed message; the only button closes the dialog,
     * leaving the user on the current screen to edit the text.
     */
    public void showDialogTextNeadAdjust(String reason) {
        StringBuilder reasonStr = new StringBuilder();
        reasonStr.append("输入的文字中含有不合规内容“");
        reasonStr.append(reason);
        reasonStr.append("”,请修改你的文字");
        new AlertDialog.Builder(mContext).setIcon(R.mipmap.ic_launcher).setTitle("提示")
                .setMessage(reasonStr.toString())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

}
