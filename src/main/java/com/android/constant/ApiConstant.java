/*
 * Holds the absolute URLs of the app's HTTP endpoints. Each one is built when the class loads, by
 * appending a path to BASE_URL. Callers such as the story list fragment pass these strings
 * straight to OkGo post requests.
 */
package com.android.constant;

public class ApiConstant {
    /**
     * Every other constant is built from this prefix, so changing it moves all endpoints at once.
     * The trailing slash matters because the paths are appended without a leading slash, so
     * BASE_URL + "login" ends in "/login".
     */
    public static final String BASE_URL = "https://api.clipstudio.example/";
    public static final String LOGIN = BASE_URL + "login";
    public static final String REGISTER = BASE_URL + "register";
    public static final String INDEX = BASE_URL + "index";
    public static final String SMS = BASE_URL + "sms";
    public static final String PRODUCT_LIST = BASE_URL + "productlist";
    public static final String PRODUCT_INFO = BASE_URL + "productinfo";
    public static final String DESIGNER_INFO = BASE_URL + "designerinfo";
    public static final String SHARE_VIDEOTALK_GET_AWARD = BASE_URL + "award"; //领取奖励
    public static final String GET_CONFIGURE = BASE_URL + "configure";
    /**
     * Multi-segment paths like "task/info" rely on the same trailing slash of BASE_URL.
     */
    public static final String TASK_PAGE_STATE = BASE_URL + "task/info";  //任务中心界面信息
    public static final String TASK_PAGE_DO = BASE_URL + "task/do";  //任务中心界面 做任务
    public static final String TASK_EXCHANGE_COIN = BASE_URL + "task/exchange"; //兑换钻石
    public static final String PRODUCT_COLLECT = BASE_URL + "collect";
    public static final String PRODUCT_COLLECTDEL = BASE_URL + "collectdel";
    public static final String PRODUCT_COLLECTLIST = BASE_URL + "collectlist";
    public static final String PERSON_INFO = BASE_URL + "cardinfo"; //获取用户信息
    public static final String EDITCARD = BASE_URL + "editcard"; //编辑名片
    /**
     * Resolves to exactly the same string as EXPENSE below, so both names hit one endpoint.
     */
    public static final String CLEARA_SHUIY = BASE_URL + "expense";//清除水印
    public static final String EXPENSE = BASE_URL + "expense";//购买水印功能
    public static final String GET_TEXTFONT_LIST = BASE_URL + "fontlist";
    public static final String GET_VIP_LIST = BASE_URL + "vipproductlist";  //获取会员商品列表
    public static final String GET_GOODS_LIST = BASE_URL + "appleproductlist";  //商品列表
    /**
     * The four order endpoints are split two ways: diamonds versus membership, and one channel
     * versus the other.
     */
    public static final String GET_GOODS_WX = BASE_URL + "unifiedorder";//钻石购买微信
    public static final String GET_GOODS_WX_VIP = BASE_URL + "vipunifiedorder";//会员购买微信
    public static final String GET_GOODS_ZFB = BASE_URL + "aliorder"; //钻石购买 支付宝
    public static final String GET_GOODS_ZFB_VIP = BASE_URL + "vipaliorder"; //会员购买 支付宝
    public static final String VERSION = BASE_URL + "version"; //app版本请求
    public static final String CHECKPWD = BASE_URL + "checkpwd"; //校验原密码
    public static final String CHANGEPWD = BASE_URL + "changepwd"; //修改密码
    public static final String PWDRESET = BASE_URL + "pwdreset"; //重设密码
    public static final String BALANCE = BASE_URL + "balance"; //充值
    public static final String BALANCELOG = BASE_URL + "balancelog"; //充值记录
    public static final String LOGOUT = BASE_URL + "logout"; //退出登陆
    public static final String GET_TEMPLATE_SEARCH = BASE_URL + "productsearch"; //搜索
    public static final String DELETEACCOUNT = BASE_URL + "deleteaccount"; //注销帐号
}
