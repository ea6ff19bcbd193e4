/*
 * Fills a list with dish rows using a view holder. For each row it loads the photo, or a default
 * image, through Picasso with ImageTransform applied. A progress layout is shown until Picasso
 * reports success, then the image takes its place. The context must be an Activity because it
 * supplies the inflater.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.filter.ImageTransform;
import com.soldazo.soldazo.booking.Dish;

import java.util.List;

public class DishListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Dish> dishes;

    public DishListAdapter(Context context, List<Dish> dishes) {
        this.context = context;
        this.dishes = dishes;
    }

    @Override
    public int getCount() {
        return this.dishes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishViewHolder vh;
        // This is final because the Picasso callbacks below use it after getView returns.
        final LinearLayout progressView;
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.alldisheslist, parent, false);
            // The progress layout is not kept in the holder, so it is looked up in both branches.
            progressView = (LinearLayout) convertView.findViewById(R.id.progress);
            vh = new DishViewHolder();
            vh.dishName = (TextView) convertView.findViewById(R.id.dish_name);
            vh.price = (TextView) convertView.findViewById(R.id.price);
            vh.chefName = (TextView) convertView.findViewById(R.id.chef_name);
            vh.serveType = (TextView) convertView.findViewById(R.id.servetype);
            vh.serve = (TextView) convertView.findViewById(R.id.serve);
            vh.availability = (TextView) convertView.findViewById(R.id.availabiltity);
            vh.preparation = (TextView) convertView.findViewById(R.id.preparation);
            vh.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
            vh.numRatings = (TextView) convertView.findViewById(R.id.num_ratings);
            vh.image = (ImageView) convertView.findViewById(R.id.list_image);
            // The holder is stored as the row's tag, so a recycled row reuses its looked-up views
            // without calling findViewById again.
            convertView.setTag(vh);
        } else {
            vh = (DishViewHolder) convertView.getTag();
            progressView = (LinearLayout) convertView.findViewById(R.id.progress);


        }

        Dish dish = this.dishes.get(position);

        vh.dishName.setText(dish.getName());
        vh.price.setText(String.valueOf(dish.getPrice()));
        // The chef name gets a by prefix, so a chef named X shows as by X.
        vh.chefName.setText("by " + dish.getChefName());
        vh.serveType.setText(dish.getServingType());
        vh.serve.setText(dish.getServingQuantity());
        vh.numRatings.setText("(" + dish.getRatingCount() + ")");

        if (dish.getMainPhoto() != null && !dish.getMainPhoto().equals("")) {
            // The progress view is shown and the image hidden before loading. The success callback
            // swaps them back once Picasso has set the bitmap.
            progressView.setVisibility(View.VISIBLE);
            vh.image.setVisibility(View.GONE);
            // Each load applies a new ImageTransform before Picasso puts the bitmap into the
            // holder's image view.
            Picasso.with(convertView.getContext()).load(dish.getMainPhoto()).transform(new ImageTransform()).into(vh.image, new Callback() {

                @Override
                public void onSuccess() {

                    progressView.setVisibility(View.GONE);
                    vh.image.setVisibility(View.VISIBLE);

                }

                @Override
                public void onError() {
                }
            });

        } else {
            // Rows without a photo URL take the same progress path, loading the bundled default
            // image through the same transform.
            progressView.setVisibility(View.VISIBLE);
            vh.image.setVisibility(View.GONE);
            Picasso.with(convertView.getContext()).load(R.drawable.defaultimage).transform(new ImageTransform()).into(vh.image, new Callback() {
                @Override
                public void onSuccess() {

                    progressView.setVisibility(View.GONE);
                    vh.image.setVisibility(View.VISIBLE);

                }

                @Override
                public void onError() {
                }
            });
        }

        // Availability, preparation time and rating are set after the image load starts, which is
        // asynchronous and does not touch these views.
        vh.availability.setText(dish.getAvailability());
        vh.preparation.setText(dish.getPreparationTime());
        vh.ratingBar.setRating(dish.getCurrentRating());


        return convertView;
    }

    /**
     * Holds one row's child views so they are looked up once per inflated row, not on every bind.
     */
    private static class DishViewHolder {
        TextView dishName;
        TextView price;
        TextView chefName;
        TextView serveType;
        TextView serve;
        TextView availability;
        TextView preparation;
        RatingBar ratingBar;
        TextView numRatings;
        ImageView image;

    }


}
