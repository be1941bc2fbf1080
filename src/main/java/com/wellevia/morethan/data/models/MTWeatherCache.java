/*
 * Holds the last weather sync: sync time, coordinates, condition text, temperature as a string,
 * and AQI. copy() returns null for null input. Otherwise it returns a new object with every field
 * copied; the strings are shared by reference.
 */
package com.wellevia.morethan.data.models;

public class MTWeatherCache {
    public long weatherSyncTime;
    public float weatherLongitude;
    public float weatherLatitude;
    public String weatherInfo;
    public String weatherTemperature;
    public int weatherAQI;

    public static MTWeatherCache copy(MTWeatherCache weather) {
        MTWeatherCache newWeather = null;
        if (weather != null) {
            newWeather = new MTWeatherCache();

            newWeather.weatherSyncTime = weather.weatherSyncTime;
            newWeather.weatherLongitude = weather.weatherLongitude;
            newWeather.weatherLatitude = weather.weatherLatitude;
            newWeather.weatherInfo = weather.weatherInfo;
            newWeather.weatherTemperature = weather.weatherTemperature;
            newWeather.weatherAQI = weather.weatherAQI;
        }

        return newWeather;
    }
}
