/*
 * Shows delivery windows as rows with a chef photo, name, price, chef name, range text and a
 * closed label, and opens a detail screen when a row is tapped. filter rebuilds the adapter's list
 * from a full list supplied by the caller. It keeps entries whose category contains the query,
 * ignoring case, then refreshes the view. Photos load through Picasso with a transform, and a
 * progress bar stays visible until the load succeeds.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.SubscriptionDetail;
import com.soldazo.soldazo.SubscriptionDetailOld;
import com.soldazo.soldazo.booking.DeliveryWindow;
import com.soldazo.soldazo.filter.ImageTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubscriptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeliveryWindow> items;

    public SubscriptionAdapter(Context context, List<DeliveryWindow> items) {
        this.context = context;
        this.items = items;

    }

    public void filter(final String text, List<DeliveryWindow> allItems) {
        // allItems is copied first, so passing the adapter's own list still works: clearing items
        // below cannot empty the source being filtered.
        ArrayList<DeliveryWindow> source = new ArrayList<>();
        source.addAll(allItems);
        // The query is lowercased with the default locale, the same way categories are lowercased
        // below, so the comparison ignores case.
        final String query = text.toLowerCase(Locale.getDefault());
        Log.e("TEXT", "" + query);
        Log.e("ARRAY LIST", "" + source.size());
        items.clear();

        // An empty query restores every entry from the source.
        if (query.length() == 0) {
            items.addAll(source);
        } else {
            for (DeliveryWindow subscription : source) {
                // keep the items whose dish name contains the text
                if (subscription.getCategory().toLowerCase(Locale.getDefault()).contains(query)) {
                    items.add(subscription);
                }
            }
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // progressBar is not kept in the holder, so both branches look it up.
        final ProgressBar progressBar;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.subscription_list, parent, false);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.list_image);
            progressBar = (ProgressBar) convertView.findViewById(R.id.pgbar);
            holder.dishName = (TextView) convertView.findViewById(R.id.dish_name);

            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.chefName = (TextView) convertView.findViewById(R.id.chef_name);
            holder.availability = (TextView) convertView.findViewById(R.id.availability);
            holder.closedText = (TextView) convertView.findViewById(R.id.closedtext);
            holder.mailLayout = (LinearLayout) convertView.findViewById(R.id.mail_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            progressBar = (ProgressBar) convertView.findViewById(R.id.pgbar);
        }
        final DeliveryWindow item = items.get(position);
        holder.dishName.setText(item.getName());

        holder.price.setText("Rs. " + item.getPrice());
        holder.chefName.setText("by " + item.getChefName());
        holder.availability.setText(item.getRangeText());
        final Boolean detailsEmpty = item.isDetailsEmpty();
        // An empty string, the text "null" and the default chef path all mean no photo, so the row
        // shows the bundled default image without loading anything.
        if (item.getChefImage().equals("") || item.getChefImage().equals("null") || item.getChefImage().equals("/images/chef.png")) {
            progressBar.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.defaultimage);
            holder.image.setVisibility(View.VISIBLE);

        } else {
            // The bar stays visible until onSuccess hides it; onError does nothing, so after a
            // failed load the bar stays shown.
            progressBar.setVisibility(ProgressBar.VISIBLE);
            Picasso.with(context).load(item.getChefImage()).transform(new ImageTransform()).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(ProgressBar.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {

                }
            });
        }
        // The block below sets closedText again, so its condition decides the final visibility.
        if (item.isOpenForBooking()) {
            holder.closedText.setVisibility(View.GONE);
        } else {
            holder.closedText.setVisibility(View.VISIBLE);
        }
        // The label shows when booking is closed or fewer than 3 days remain. For example, an open
        // item with 2 days left shows it, and one with 3 days hides it.
        if (!item.isOpenForBooking() || item.getRemainingDays()<3) {
            holder.closedText.setVisibility(View.VISIBLE);
        } else {
            holder.closedText.setVisibility(View.GONE);
        }


        View.OnClickListener openDetailListener = new View.OnClickListener() {
            public void onClick(View view) {
                Intent i;
                // detailsEmpty is read when the row is bound, so the screen chosen matches the
                // item as it was at that time.
                if(detailsEmpty) {
                     i = new Intent(context, SubscriptionDetailOld.class);
                }
                else {
                     i = new Intent(context, SubscriptionDetail.class);

                }
                // The detail screen receives only the item id, under the key "id".
                i.putExtra("id", item.getId());
                context.startActivity(i);
            }
        };


        // Only mailLayout takes the click, not the whole row.
        holder.mailLayout.setOnClickListener(openDetailListener);


        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView dishName;
        TextView price;
        TextView chefName;
        TextView availability;
        TextView closedText;
        LinearLayout mailLayout;
    }
}
