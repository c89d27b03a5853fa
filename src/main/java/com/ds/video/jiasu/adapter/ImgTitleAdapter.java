/*
 * Binds each ImgTitleModel to an item_img_title tile in list order, putting the model's image
 * resource in iv_img and its title in tv_title.
 */
package com.ds.video.jiasu.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.video.jiasu.R;
import com.ds.video.jiasu.entity.ImgTitleModel;

import java.util.List;

/**
 * The home grid: one tile per tool, its icon above its title.
 */
public class ImgTitleAdapter extends BaseQuickAdapter<ImgTitleModel, BaseViewHolder> {

    public ImgTitleAdapter(List<ImgTitleModel> data) {
        super(R.layout.item_img_title, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ImgTitleModel item) {
        // getImg has to return a drawable resource id, because setImageResource takes an id, not a
        // bitmap.
        holder.setImageResource(R.id.iv_img, item.getImg());
        holder.setText(R.id.tv_title, item.getTitle());
    }
}
