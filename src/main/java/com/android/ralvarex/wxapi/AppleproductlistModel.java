/*
 * Plain public fields for one purchasable item, written and read directly with no getters or
 * parsing annotations.
 */
package com.android.ralvarex.wxapi;

//商品（金币包 / 会员）列表的一项
public class AppleproductlistModel {
    public String apple_product_id;
    public String name;
    public int num;
    public int price;
}
