/*
 * Shows a list of gold log entries passed in through the fragment arguments. newInstance stores
 * the list as a parcelable array. onCreateView reads it back and, only when it is present, sets up
 * a linear list whose adapter shows each entry's amount, tip, time and type icon. onDestroyView
 * releases the bound view.
 */
package com.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.bean.GoldLogBean;
import com.android.ralvarex.R;
import com.android.utils.LayoutManagerUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListFragment extends Fragment {

    private ArrayList<GoldLogBean.ListBean> data;
    private ShoppingAdapter adapter;

    RecyclerView shoppingRecycler;
    Unbinder unbinder;

    public static ShoppingListFragment newInstance(ArrayList<GoldLogBean.ListBean> data) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("data", data);
        ShoppingListFragment fragment = new ShoppingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // If the arguments hold no list, nothing is set up and the RecyclerView is left without an
        // adapter.
        data = getArguments().getParcelableArrayList("data");
        if (data != null) {
            adapter = new ShoppingAdapter(R.layout.item_shopping_layout, data);
            adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
            shoppingRecycler.setLayoutManager(LayoutManagerUtils.getLinearLayoutManager(getContext()));
            shoppingRecycler.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets shoppingRecycler to null; the binding throws if it is unbound twice.
        unbinder.unbind();
    }

    private class ShoppingAdapter extends BaseQuickAdapter<GoldLogBean.ListBean, BaseViewHolder> {
        public ShoppingAdapter(int layoutResId, List<GoldLogBean.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GoldLogBean.ListBean item) {
            // Positive amounts get an explicit plus sign, so 50 shows as +50; negative values
            // already carry their minus, and zero shows without a sign.
            if (item.getAmount() > 0) {
                helper.setText(R.id.gold, "+" + item.getAmount() + "金币");
            } else {
                helper.setText(R.id.gold, item.getAmount() + "金币");
            }
            helper.setText(R.id.tip, item.getTip())
                    .setText(R.id.time, item.getTime());
            ImageView imageView = helper.getView(R.id.tag);
            // Type 1 uses one icon; every other type, including unknown ones, falls back to the
            // second.
            if (item.getType() == 1) {
                imageView.setImageResource(R.mipmap.icon_chong);
            } else {
                imageView.setImageResource(R.mipmap.icon_mu);
            }
        }
    }
}
