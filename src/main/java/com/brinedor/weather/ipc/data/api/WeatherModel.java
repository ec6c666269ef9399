/*
 * Serializable snapshot of a city's current weather. Every temperature stays in Celsius, and
 * toFahrenheit is shared with WeatherDailyModel for conversions.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * Current weather of one city, temperatures in Celsius.
 */
public class WeatherModel implements Serializable {

    private final String city;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    public String getCity() {
        return city;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }

    public static double toFahrenheit(double celsius) {
        // celsius * 9 is a double, so the division by 5 is not integer division; 18 gives 64.4,
        // and -40 gives -40.
        return celsius * 9 / 5 + 32;
    }
}
