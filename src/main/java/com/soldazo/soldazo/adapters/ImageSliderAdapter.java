/*
 * Supplies a ViewPager with one page per image URL. Each page is inflated from a layout and filled
 * by Picasso. Tapping a page opens a dialog with no title, full width, wrap-content height and a
 * transparent background; it loads the same URL into a larger image and closes from its cancel
 * view. Each page's key is its root view: instantiateItem returns the view it adds,
 * isViewFromObject compares by equality and destroyItem removes that same view. Saving state does
 * nothing, so no page data survives a restore.
 */
package com.soldazo.soldazo.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.R;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;

    public ImageSliderAdapter(Context context, ArrayList<String> image_urls){
        this.context = context;
        this.imageUrls = image_urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view itself, so this cast holds.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // The count follows the list passed in, which is held by reference, so changing that list
        // needs notifyDataSetChanged on this adapter.
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout = inflater.inflate(R.layout.slider_image_layout, container, false);
        assert imageLayout != null;
        final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // lp first copies the dialog window's current attributes, so when setAttributes
                // applies it later only the width and height differ.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.setContentView(R.layout.image_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                ImageView fullImageView = (ImageView) dialog.findViewById(R.id.image);
                // position is captured final, so the dialog loads the same URL as the page that
                // was tapped.
                Picasso.with(context).load(imageUrls.get(position)).into(fullImageView);
                ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        Picasso.with(context).load(imageUrls.get(position)).into(imageView);
        // Adding at index 0 puts the newest page first among the container's children; the pager
        // tracks pages by key, not by child order.
        container.addView(imageLayout,0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
