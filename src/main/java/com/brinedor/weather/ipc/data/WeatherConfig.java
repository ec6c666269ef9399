/*
 * Immutable holder of the temperature unit that arrives in the provider's Bundle as a
 * Serializable; WidgetAdapter and the widget read it to pick Celsius or Fahrenheit values.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * The main weather app's display settings, as it answers them with the weather entries.
 */
public class WeatherConfig implements Serializable {

    /**
     * 0 is Celsius, anything else Fahrenheit.
     */
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
