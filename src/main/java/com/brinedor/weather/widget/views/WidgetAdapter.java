/*
 * Shows the weather list in a RecyclerView grid. setListData replaces the whole list and redraws
 * every cell. onBindViewHolder reads the current config from App at bind time, so a unit change
 * shows only when cells are bound again.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One cell per weather entry of the main weather app: the city and its current temperature.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> {

    private final Context context;
    /**
     * The adapter's own list; setListData copies the elements in, so later changes to the caller's
     * list don't reach the grid.
     */
    private final List<WeatherSetModel> weatherSetList = new ArrayList<>();

    public WidgetAdapter(Context context) {
        this.context = context;
    }

    public void setListData(List<WeatherSetModel> list) {
        weatherSetList.clear();
        // A null list throws NullPointerException from addAll after the clear, leaving the grid
        // empty.
        weatherSetList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_weather, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeatherModel weatherModel = weatherSetList.get(position).getWeatherModel();
        // Read on every bind rather than stored, so the last loaded config always applies.
        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        // As on the widget, unit 0 is Celsius and any other Fahrenheit; before any config, Celsius.
        double temp = weatherConfig == null || weatherConfig.getTemperatureUnit() == 0
                ? weatherModel.getCurrentTemp() : weatherModel.getCurrentTempFah();
        holder.city.setText(weatherModel.getCity());
        // The cast truncates toward zero: -3.6 shows as "-3°", and 64.4 (18 Celsius in Fahrenheit)
        // as "64°"; Locale.ENGLISH keeps ASCII digits on any device.
        holder.temp.setText(String.format(Locale.ENGLISH, "%d°", (int) temp));
    }

    @Override
    public int getItemCount() {
        return weatherSetList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView city;
        final TextView temp;

        ViewHolder(View itemView) {
            super(itemView);
            city = itemView.findViewById(R.id.tv_city);
            temp = itemView.findViewById(R.id.tv_temp);
        }
    }
}
