/*
 * Builds banner pages for a BannerAdapter whose items are image address strings. Each getView call
 * inflates a fresh item layout, loads the string with Glide behind a placeholder, tags the view
 * with its indicator position and item, and passes clicks to the listener set through
 * setOnItemClickListener.
 */
package com.lanroro.mobile.chinababy.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.widget.gallery.BannerAdapter;

public class HomeBannerAdapter extends BannerAdapter<String> {

    private OnItemClickListener onItemClickListener;

    @Override
    public View getView(LayoutInflater inflater, final int position) {
        View itemView = inflater.inflate(R.layout.home_banner_item, null);
        final String item = getItem(position);
        // A null item returns the bare layout with no tag or click handler; an empty string skips
        // only the image load.
        if (item != null) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.home_banner_pic);
            if (!TextUtils.isEmpty(item)) {
                Glide.with(imageView.getContext()).load(item).placeholder(R.drawable.loding).dontAnimate().diskCacheStrategy(
                        DiskCacheStrategy.RESULT).into(imageView);
            }
            itemView.setTag(new InnerBannerItemDataWrapper(getPositionForIndicator(position), item));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null!=onItemClickListener){
                        // Reports the position given to getView, not the indicator position kept
                        // in the tag.
                        onItemClickListener.onItemClick(v,position);
                    }
                }
            });
        }
        return itemView;
    }

    //内部banner类
    private class InnerBannerItemDataWrapper {
        /**
         * Indicator position from getPositionForIndicator, stored with the item as the page view's
         * tag.
         */
        private int mIndex;

        private String mItem;

        private InnerBannerItemDataWrapper(int index, String item) {
            this.mIndex = index;
            this.mItem = item;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
