/*
 * Routes clicks from the editor's four menu entries to the matching panel by making it visible:
 * info input, template list, background, and music menu. It keeps the panels passed to its
 * constructor and does no work of its own.
 */
package com.android.ui.magic;

import android.view.View;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;

public class MakeSettingView {

    private Make3DMagicActivity mContext;
    private MakeMusicMinuContext makeMusicMinuContext;
    private MakeMusicContext makeMusicContext;
    private MakeBgContext makeBgContext;
    private MakeTemplateContext makeTemplateContext;
    private MakeInputContext makeInputContext;

    public MakeSettingView(Make3DMagicActivity mContext, MakeInputContext makeInputContext, MakeMusicContext makeMusicContext,
                           MakeTemplateContext makeTemplateContext, MakeBgContext makeBgContext,
                           MakeMusicMinuContext makeMusicMinuContext){
        this.mContext = mContext;

        this.makeInputContext = makeInputContext;//修改信息
        this.makeTemplateContext = makeTemplateContext;//模板列表

        this.makeBgContext = makeBgContext;
        this.makeMusicMinuContext = makeMusicMinuContext;//更换音乐选择视图
        this.makeMusicContext = makeMusicContext;//背景音乐操作
    }


    /**
     * Expects a view id; ids other than the four menu entries match no case and nothing happens.
     */
    public void onClick(int id){

        switch (id){
            case R.id.magic_minu_01:
                //修改信息
                makeInputContext.setVisibility(View.VISIBLE);
                break;
            case R.id.magic_minu_02:
                //模板列表
                makeTemplateContext.setVisibility(View.VISIBLE);
                break;
            case R.id.magic_minu_03:
                //背景编辑
                makeBgContext.setVisibility(View.VISIBLE);
                break;
            case R.id.magic_minu_04:
                //音频编辑
                makeMusicMinuContext.setVisibility(View.VISIBLE);
                break;
        }

    }

    //同步渲染引擎信息
    public void updateProducinfoBean(ProductInfoBean productInfoBean){

    }
}
