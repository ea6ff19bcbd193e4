/*
 * Fills a list with order history rows, each showing the date, total, status and order number with
 * a fixed text prefix. The context must be an Activity, since its inflater builds the rows.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.Schedule;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<Schedule> orders;

    public HistoryAdapter(Context context, List<Schedule> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return this.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return this.orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when none is recycled. All four text views are looked up
            // again on each call.
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.history_list, parent, false);


        }
        TextView date = (TextView) convertView.findViewById(R.id.date1);
        TextView total = (TextView) convertView.findViewById(R.id.price);
        TextView orderstatus = (TextView) convertView.findViewById(R.id.status);
        TextView ordernumber = (TextView) convertView.findViewById(R.id.number);


        Schedule order = this.orders.get(position);

        // Each value is joined to a fixed label. For example, an order number of 57 shows as Order
        // No: 57.
        date.setText("Ordered on: " + order.getDate());
        total.setText("Total: " + order.getTotalPrice());
        orderstatus.setText("Order Status: " + order.getStatus());
        ordernumber.setText("Order No: " + order.getOrderNumber());


        return convertView;
    }
}
