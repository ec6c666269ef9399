/*
 * Serializable forecast list whose entries hold a day's high and low in Celsius. The Fah getters
 * convert on each call through WeatherModel.toFahrenheit, so no Fahrenheit value is ever stored.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * Daily forecast of one city, today first, temperatures in Celsius.
 */
public class WeatherDailyModel implements Serializable {

    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        // Stores the caller's list as given, with no copy.
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo implements Serializable {

        private final double tempMax;
        private final double tempMin;

        public WeatherDailyInfo(double tempMax, double tempMin) {
            this.tempMax = tempMax;
            this.tempMin = tempMin;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * A tempMax of 21 gives 21 * 9 / 5 + 32 = 69.8; the value isn't rounded here.
         */
        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }
    }
}
