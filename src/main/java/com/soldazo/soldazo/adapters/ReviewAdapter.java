/*
 * Fills a list with dish rows showing name, image, price, chef and serving details. The image
 * comes from the dish photo URL, or the default image, through Picasso with ImageTransform
 * applied. The context must be an Activity, which supplies the inflater.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.filter.ImageTransform;
import com.soldazo.soldazo.booking.Dish;

import java.util.List;

public class ReviewAdapter extends BaseAdapter{

    private final Context context;
    private final List<Dish> dishes;

    public ReviewAdapter(Context context, List<Dish> dishes) {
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
        // The position is used as the id, so ids are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled. No holder is kept, so the lookups
            // below run on every call.
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.reviewlistingsection, parent, false);


        }
        TextView dishname = (TextView) convertView.findViewById(R.id.dish_name);
        ImageView image = (ImageView) convertView.findViewById(R.id.dish_image);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView chefname = (TextView) convertView.findViewById(R.id.chef_name);
        TextView serve = (TextView) convertView.findViewById(R.id.serve);
        TextView servetype = (TextView) convertView.findViewById(R.id.servetype);

        Dish dish = this.dishes.get(position);

        // The price is converted with String.valueOf and shown with no currency or number
        // formatting.
        price.setText(String.valueOf(dish.getPrice()));
        chefname.setText(dish.getChefName());
        dishname.setText(dish.getName());

        // Photo URLs that are null or empty fall back to the bundled default image, and both paths
        // use the same transform so the images match.
        if(dish.getMainPhoto()!=null && !dish.getMainPhoto().equals("")) {
            Picasso.with(convertView.getContext()).load(dish.getMainPhoto()).transform(new ImageTransform()).into(image);
        }else{
            Picasso.with(convertView.getContext()).load(R.drawable.defaultimage).transform(new ImageTransform()).into(image);
        }
        // Serving type and quantity are set after the image load starts, and that load does not
        // affect them.
        servetype.setText(dish.getServingType());
        serve.setText(dish.getServingQuantity());

        return convertView;
    }
}
