/*
 * Lists delivery time slots as radio buttons and keeps a single choice across rows that share no
 * RadioGroup. A click stores the slot label under "checkedslot" in private shared preferences. It
 * then unchecks the previously clicked button if another row was chosen, and records the new
 * position and button. getView sets each row's checked state again from selectedPosition, so
 * recycled rows show the right state when scrolled back into view.
 */
package com.soldazo.soldazo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.soldazo.soldazo.R;
import com.soldazo.soldazo.booking.TimeSlot;

import java.util.List;

public class SlotAdapter extends BaseAdapter {
    private final Context context;
    private final List<TimeSlot> slots;
    /**
     * -1 matches no row, so every row starts unchecked.
     */
    private int selectedPosition = -1;// no selection by default
    /**
     * Holds the button at the selected position, so it can be unchecked directly when another row
     * is clicked.
     */
    private RadioButton selectedButton;

    public SlotAdapter(Context context, List<TimeSlot> slots) {
        this.context = context;
        this.slots = slots;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // The cast requires the Context to be an Activity; any other Context throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.slot_row, parent, false);
            holder = new ViewHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.r_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TimeSlot slot = slots.get(position);

        holder.radioButton.setText(slot.getLabel());
        // The typeface is set on every bind, so new and recycled rows both use it.
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Semibold.ttf");
        holder.radioButton.setTypeface(face);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("SoldaZo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("checkedslot", slot.getLabel());
                // commit writes synchronously and returns only after the value is stored.
                editor.commit();
                // Clicking the row that is already selected leaves its button checked; only a
                // different row clears the old one.
                if(position != selectedPosition && selectedButton != null){
                    selectedButton.setChecked(false);
                }
                selectedPosition = position;
                selectedButton = (RadioButton)view;
            }
        });
        if(selectedPosition != position){
            holder.radioButton.setChecked(false);
        }else{
            holder.radioButton.setChecked(true);
            // When a recycled view now shows the selected position, selectedButton moves to that
            // view's button, so a later click unchecks the visible button. This happens only once
            // some button has been recorded.
            if(selectedButton != null && holder.radioButton != selectedButton){
                selectedButton = holder.radioButton;
            }
        }
        return convertView;
    }

    static class ViewHolder {
        RadioButton radioButton;
    }
}
