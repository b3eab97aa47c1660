/*
 * Feeds a list with one row per promotion, showing its name, its description and its image.
 * getView reuses a recycled row when one is passed in and rebinds the text and image for the given
 * position. Images load through the shared ImageLoader with the options below; a promotion without
 * an image URL gets an empty image view instead.
 */
package com.belnovio.storekiosk.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovio.partnersdk.partnerapi.model.Promotion;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.utilities.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class PromotionAapter extends BaseAdapter {

    /**
     * Held by reference, not copied; count, items and rows are all read from it on each call.
     */
    ArrayList<Promotion> promotions;

    /**
     * Shared by every row: corners rounded with radius 60, bitmaps kept in the memory cache, the
     * launcher icon shown if a load fails, and the view cleared before each load so a reused row
     * does not show the old picture.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(60))
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.ic_launcher)
            .resetViewBeforeLoading(true)
            .build();

    public PromotionAapter(ArrayList<Promotion> promotions) {
        this.promotions = promotions;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Object getItem(int position) {
        return promotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows carry no distinct id.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.promo_item_design, null);
        }

        ScaleImageView promoImage = (ScaleImageView) convertView.findViewById(R.id.promoImage);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView dates = (TextView) convertView.findViewById(R.id.dates);


        // Position i indexes the list directly and must lie in 0 to size minus 1.
        final Promotion promo = promotions.get(i);

        title.setText(promo.getName());
        // The description, not a date, is what goes into the view with id dates.
        dates.setText(promo.getDescription());

        if (promo.getImageUrl() != null) {

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(promo.getImageUrl(), promoImage, displayOptions);
        } else {
            // A recycled row drops the image (and any load still running) of its previous promotion.
            ImageLoader.getInstance().cancelDisplayTask(promoImage);
            promoImage.setImageDrawable(null);
        }

        return convertView;
    }
}
