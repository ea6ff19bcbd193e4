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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishViewHolder vh;
        final LinearLayout mprogress;
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.alldisheslist, parent, false);
            mprogress = (LinearLayout) convertView.findViewById(R.id.progress);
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
            convertView.setTag(vh);
        } else {
            vh = (DishViewHolder) convertView.getTag();
            mprogress = (LinearLayout) convertView.findViewById(R.id.progress);


        }

        Dish d = this.dishes.get(position);

        vh.dishName.setText(d.getName());
        vh.price.setText(String.valueOf(d.getPrice()));
        vh.chefName.setText("by " + d.getChefName());
        vh.serveType.setText(d.getServingType());
        vh.serve.setText(String.valueOf(d.getServingQuantity()));
        vh.numRatings.setText("(" + d.getMaxServings() + ")");

        if (d.getMainPhoto() != null && !d.getMainPhoto().equals("")) {
            mprogress.setVisibility(View.VISIBLE);
            vh.image.setVisibility(View.GONE);
            final DishViewHolder finalVh = vh;
            final LinearLayout finalMprogress = mprogress;
            Picasso.with(convertView.getContext()).load(d.getMainPhoto()).transform(new ImageTransform()).into(vh.image, new Callback() {

                @Override
                public void onSuccess() {

                    finalMprogress.setVisibility(View.GONE);
                    finalVh.image.setVisibility(View.VISIBLE);

                }

                @Override
                public void onError() {
                }
            });

        } else {
            mprogress.setVisibility(View.VISIBLE);
            vh.image.setVisibility(View.GONE);
            final DishViewHolder finalVh = vh;
            final LinearLayout finalMprogress = mprogress;
            Picasso.with(convertView.getContext()).load(R.drawable.defaultimage).transform(new ImageTransform()).into(vh.image, new Callback() {
                @Override
                public void onSuccess() {

                    finalMprogress.setVisibility(View.GONE);
                    finalVh.image.setVisibility(View.VISIBLE);

                }

                @Override
                public void onError() {
                }
            });
        }

        vh.availability.setText(d.getDescription());
        vh.preparation.setText(d.getChefImage());
        vh.ratingBar.setRating(d.getMinimumServings());


        return convertView;
    }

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
