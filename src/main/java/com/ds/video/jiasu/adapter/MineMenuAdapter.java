package com.ds.video.jiasu.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.video.jiasu.R;

import java.util.List;

/**
 * The rows of the 我的 tab, each given by its icon; the titles follow the same order.
 */
public class MineMenuAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private static final String[] TITLES = {"个人中心", "隐私政策", "用户协议", "意见反馈", "关于我们"};

    public MineMenuAdapter(List<Integer> data) {
        super(R.layout.item_mine_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        holder.setImageResource(R.id.iv_icon, icon);
        holder.setText(R.id.tv_name, TITLES[getItemPosition(icon)]);
    }
}
