/*
 * Shows a list of WeatherModel items in a RecyclerView, one row per item, each inflated from
 * weather_item2 and showing the item's date and a WeatherView sized from itemSize. getItemCount
 * gives the row count from the list, onCreateViewHolder inflates a row, and onBindViewHolder fills
 * it for a given position.
 */
package com.cynemex.module.weather.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynemex.module.weather.R;

import data.WeatherModel;

import java.util.ArrayList;
import java.util.List;

public class CompleteShowAdapter extends RecyclerView.Adapter<CompleteShowAdapter.ItemViewHolder> {
    private Context context;
    private List<WeatherModel> models = new ArrayList<>();
    private int itemSize;

    public CompleteShowAdapter(Context context, List<WeatherModel> models2, int itemSize_) {
        this.context = context;
        // The caller's list is stored by reference, so the adapter sees later changes to that
        // list.
        models = models2;
        itemSize = itemSize_;
    }
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        WeatherModel model = models.get(position);
        // Both views are looked up again on every bind instead of being kept in the holder.
        TextView tv_value = holder.itemView.findViewById(R.id.tv_date);
        tv_value.setText(model.getDate());
        WeatherView w_weatherview = holder.itemView.findViewById(R.id.weatherView);
        // The second size is always twice the first, e.g. itemSize 100 passes 100 and 200.
        w_weatherview.setViewSize(itemSize, 2 * itemSize);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params while leaving the
        // attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.weather_item2,parent,false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
       public ItemViewHolder(@NonNull View itemView) {
           super(itemView);
           this.itemView = itemView;
       }
    }
}
