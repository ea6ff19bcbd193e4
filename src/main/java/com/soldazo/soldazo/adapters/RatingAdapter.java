/*
 * Fills a list with review rows using a view holder. Each row shows the reviewer name, date,
 * rating bar and photo, or a default chef image. A constructor flag picks the short or full
 * description for the whole list. The context must be an Activity because it provides the
 * inflater.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.Chef;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RatingAdapter extends BaseAdapter {

    private final Context context;
    private final List<Chef> ratings;
    /**
     * Fixed for the adapter's life: true shows each review's short description, false shows the
     * full one.
     */
    private boolean showShortDescription = false;

    public RatingAdapter(Context context, List<Chef> ratings, boolean showShortDescription) {
        this.context = context;
        this.ratings = ratings;
        this.showShortDescription = showShortDescription;

    }

    @Override
    public int getCount() {
        return this.ratings.size();
    }

    @Override
    public Object getItem(int position) {
        return this.ratings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RatingViewHolder vh;
        // On first inflation the child views are looked up once and saved as the row's tag.
        // Recycled rows read them back from that tag.
        if (convertView == null) {
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.ratinglisting, parent, false);

            vh = new RatingViewHolder();
            vh.userName = (TextView) convertView.findViewById(R.id.user_name);
            vh.ratedDate = (TextView) convertView.findViewById(R.id.rated_date);
            vh.ratingDesc = (TextView) convertView.findViewById(R.id.rating_desc);
            vh.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
            vh.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);
            convertView.setTag(vh);
        } else {
            vh = (RatingViewHolder) convertView.getTag();
        }
        Chef review = this.ratings.get(position);
        vh.userName.setText(review.getName());
        vh.ratedDate.setText(review.getReviewDate());
        // Because the flag is fixed, every row in one list shows the same kind of description.
        if (this.showShortDescription) {
            vh.ratingDesc.setText(review.getShortDescription());
        } else {
            vh.ratingDesc.setText(review.getDescription());
        }


        // A null or empty photo URL loads the bundled default chef image, so a recycled row does
        // not keep another reviewer's photo.
        if (review.getPhoto() != null && !review.getPhoto().equals("")) {
            Picasso.with(convertView.getContext()).load(review.getPhoto()).into(vh.profileImage);
        } else {
            Picasso.with(convertView.getContext()).load(R.drawable.defaultchefimage).into(vh.profileImage);
        }


        // The rating goes straight into the rating bar, which limits it to its own star count and
        // step.
        vh.ratingBar.setRating(review.getRating());

        return convertView;
    }

    static class RatingViewHolder {
        TextView userName;
        TextView ratedDate;
        TextView ratingDesc;
        RatingBar ratingBar;
        CircleImageView profileImage;

    }


}
