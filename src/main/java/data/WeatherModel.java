package data;

/**
 * One hour (/weather/twentyFour) or one day (/weather/fifteenDays, /weather/air) of weather.
 *
 * Written in Java so Kotlin callers can read the fields both as properties (item.week,
 * item.air_level) and through the getters (getWeek(), getDate()); Gson fills the fields directly.
 * Values are Strings as the server sends them, e.g. temperature "23", weather_hour "14:00".
 */
public class WeatherModel {
    private String week = "";
    private String date = "";
    private String day_weather = "";
    private String air_level = "";
    private String weather_date = "";
    private String weather_hour = "";
    private String temperature = "";
    private String weather = "";

    public String getWeek() {
        return week;
    }

    public String getDate() {
        return date;
    }

    public String getDay_weather() {
        return day_weather;
    }

    /**
     * May be null or empty when the day has no air-quality data.
     */
    public String getAir_level() {
        return air_level;
    }

    public String getWeather_date() {
        return weather_date;
    }

    public String getWeather_hour() {
        return weather_hour;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }
}
