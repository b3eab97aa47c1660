/*
 * Feeds a list with one row per reward catalog item, showing its name, the points it costs and its
 * image. Like the promotion adapter, it inflates a row only when no recycled one is given, then
 * rebinds every field for the position. Images load through the shared ImageLoader; an item
 * without an image URL gets an empty image view.
 */
package com.belnovio.storekiosk.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovio.partnersdk.partnerapi.model.RewardCatalogItem;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.utilities.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RewardAapter extends BaseAdapter {

    /**
     * Held by reference; size, items and rows are read from it each time they are asked for.
     */
    ArrayList<RewardCatalogItem> rewards;

    /**
     * Radius 0 leaves corners square. The launcher icon stands in while an image loads, when the
     * URI is empty and when loading fails. Images are cached in memory, and the view is reset
     * before each load so a reused row drops the old picture.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(0))
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showStubImage(R.drawable.ic_launcher)
            .resetViewBeforeLoading(true)
            .build();

    public RewardAapter(ArrayList<RewardCatalogItem> rewards) {
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows have no distinct id.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.reward_item_ui, null);
        }

        // Position i must lie in 0 to size minus 1, or the list throws.
        final RewardCatalogItem reward = rewards.get(i);

        ScaleImageView catalogImage = (ScaleImageView) convertView.findViewById(R.id.catalohImage);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView points = (TextView) convertView.findViewById(R.id.points);

        title.setText(reward.getName());
        // Appending an empty string turns the points value into text, so a cost of 250 shows as
        // 250.
        points.setText(reward.getPointsRequired() + "");

        if (reward.getImageUrl() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(reward.getImageUrl(), catalogImage, displayOptions);
        } else {
            // A recycled row drops the image (and any load still running) of its previous reward.
            ImageLoader.getInstance().cancelDisplayTask(catalogImage);
            catalogImage.setImageDrawable(null);
        }

        return convertView;
    }
}
