/*
 * Holds plain strings only; the temperatures are text and carry no unit, so a number needs
 * parsing. There are no setters, and an unfilled field is null.
 */
package com.lorretra.launcher.bean;

/** Weather shown in the top drawer: icon URL, city, weather text and the day's low and high. */
public class WeatherBean {
    private String url;
    private String city;
    private String weather;
    private String tempLow;
    private String tempHigh;

    public String getUrl() {
        return url;
    }

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTempLow() {
        return tempLow;
    }

    public String getTempHigh() {
        return tempHigh;
    }
}
