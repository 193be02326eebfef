/*
 * Bottom panel with three music actions, each forwarding to the shared MakeMusicContext and then
 * hiding the panel. The constructor calls initView, so the views must already be in the activity's
 * layout; rootView is the inherited MakeContext field and is assigned there.
 */
package com.android.ui.magic;

import android.view.View;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;

public class MakeMusicMinuContext extends MakeContext {

    private MakeMusicContext makeMusicContext;
    private Make3DMagicActivity mContext;

    public MakeMusicMinuContext(Make3DMagicActivity mContext,MakeMusicContext makeMusicContext) {
        this.mContext = mContext;
        this.makeMusicContext = makeMusicContext;
        initView();
    }

    /**
     * Does nothing if the root view was not found.
     */
    public void setVisibility(int visibility){
        if(rootView!=null){
            rootView.setVisibility(visibility);
        }
    }

    public void initView(){
        rootView = mContext.findViewById(R.id.magic3d_music_view);

        //隐藏该控件
        mContext.findViewById(R.id.colse_mine_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });

        // Import music from a video; the panel hides after the picker is launched.
        mContext.findViewById(R.id.magic_minumusic_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                makeMusicContext.gotoVideoSelectMusic();
                rootView.setVisibility(View.INVISIBLE);
            }
        });

        // Import music from a local audio file.
        mContext.findViewById(R.id.magic_minumusic_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeMusicContext.gotoLocalSelectMusic();
                rootView.setVisibility(View.INVISIBLE);
            }
        });

        // Clears the current background music.
        mContext.findViewById(R.id.magic_minumusic_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeMusicContext.gotoSelectSelfMusic();
                rootView.setVisibility(View.INVISIBLE);
            }
        });


    }


    /**
     * No-op; this panel keeps no copy of the product info.
     */
    public void updateProducinfoBean(ProductInfoBean productInfoBean) {

    }
}
