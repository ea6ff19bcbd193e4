/*
 * Fills a list with discounted dish rows. Each row shows name, chef, price, serving details,
 * rating and the discount label, with the photo loaded by Picasso. The adapter only reads the list
 * it is given, and the context must be an Activity because it supplies the layout inflater.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.DiscountDish;

import java.util.List;

public class DealAdapter extends BaseAdapter {

    private final Context context;
    private final List<DiscountDish> deals;

    public DealAdapter(Context context, List<DiscountDish> deals) {
        this.context = context;
        this.deals = deals;
    }

    @Override
    public int getCount() {
        return this.deals.size();
    }

    @Override
    public Object getItem(int position) {
        return this.deals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled. Each call looks up the child views
            // again, since no holder is stored.
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.deallist, parent, false);


        }
        TextView dishname = (TextView) convertView.findViewById(R.id.dishname);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView chefname = (TextView) convertView.findViewById(R.id.chef_name);
        TextView servingTypeView = (TextView) convertView.findViewById(R.id.serve);
        TextView servingQuantityView = (TextView) convertView.findViewById(R.id.servequantity);
        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rate);
        TextView numofrating = (TextView) convertView.findViewById(R.id.rating);
        ImageView imageview = (ImageView) convertView.findViewById(R.id.list_image);
        TextView off = (TextView) convertView.findViewById(R.id.discount);
        TextView offbanner = (TextView) convertView.findViewById(R.id.off_banner);


        DiscountDish deal = this.deals.get(position);
        // The same discount label fills two views, the discount text and the off banner, so they
        // always match.
        off.setText(deal.getDiscountLabel());
        offbanner.setText(deal.getDiscountLabel());
        dishname.setText(deal.getName());
        chefname.setText(deal.getChefName());
        // The price is shown as String.valueOf gives it, with no currency or number formatting
        // applied.
        price.setText(String.valueOf(deal.getPrice()));
        servingTypeView.setText(deal.getServingType());
        servingQuantityView.setText(deal.getServingQuantity());

        // A null or empty photo URL loads the bundled default image, so a recycled row never keeps
        // the previous dish's picture.
        if(deal.getMainPhoto()!=null && !deal.getMainPhoto().equals("")) {
            Picasso.with(convertView.getContext()).load(deal.getMainPhoto()).into(imageview);
        }else{
            Picasso.with(convertView.getContext()).load(R.drawable.defaultimage).into(imageview);

        }
        ratingBar.setRating(deal.getCurrentRating());
        // The rating count is put in parentheses, so a count of 12 shows as (12).
        numofrating.setText("(" + deal.getRatingCount() + ")");


        return convertView;
    }
}
