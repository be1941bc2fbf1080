/*
 * Holds a result code and a nested location-and-weather record, and turns a free-text weather
 * description into one of the WEATHER_TYPE_ codes. parseWeatherType matches the text against
 * string resources fetched through ViewUtil.getString. Data carries location names and op_ fields
 * as strings plus a WeatherData with weather text, wind, temperatures, picture names and pm25,
 * also all strings.
 */
package com.wellevia.morethan.networks.model.weather;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

public class MTWeather {
    private int result;
    private Data data;

    /**
     * The codes run 0 to 6 with CLOUDY taking 0, so 0 is a real match; parseWeatherType uses -1,
     * outside this range, for empty or unrecognized text.
     */
    public static final int WEATHER_TYPE_SUNNY = 1;    //晴天
    public static final int WEATHER_TYPE_RAINY = 2;    //雨天
    public static final int WEATHER_TYPE_SNOWY = 3;    //雪天
    public static final int WEATHER_TYPE_FOGGY = 4;    //雾天
    public static final int WEATHER_TYPE_CLOUDY = 0;    //多云
    public static final int WEATHER_TYPE_THUNDER = 5;    //雷暴
    public static final int WEATHER_TYPE_OVERCAST = 6;    //阴天

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Returns -1 for null or empty input, otherwise one of the WEATHER_TYPE_ codes, or -1 when
     * none of the keyword resources appear in the text.
     */
    public static int parseWeatherType(String weather){
        if (weather == null || weather.length() == 0){
            return -1;
        } else if (weather.contains(ViewUtil.getString(R.string.转))){
            int index = weather.indexOf(ViewUtil.getString(R.string.转));
            String beforeTurn = weather.substring(0, index);
            return parseWeatherType(beforeTurn);
        } else {
            // The checks run in a fixed order and the first hit wins, so text containing both the
            // R.string.雨 and R.string.雷 resources yields WEATHER_TYPE_RAINY (2), never THUNDER
            // (5); reordering these branches changes the result for mixed text.
            int type;
            if (weather.contains(ViewUtil.getString(R.string.晴))){
                type = WEATHER_TYPE_SUNNY;
            } else if (weather.contains(ViewUtil.getString(R.string.云))){
                type = WEATHER_TYPE_CLOUDY;
            } else if (weather.contains(ViewUtil.getString(R.string.阴))){
                type = WEATHER_TYPE_OVERCAST;
            } else if (weather.contains(ViewUtil.getString(R.string.雨))){
                type = WEATHER_TYPE_RAINY;
            } else if (weather.contains(ViewUtil.getString(R.string.雪))){
                type = WEATHER_TYPE_SNOWY;
            } else if (weather.contains(ViewUtil.getString(R.string.雷))){
                type = WEATHER_TYPE_THUNDER;
            } else if (weather.contains(ViewUtil.getString(R.string.雾)) || weather.contains(ViewUtil.getString(R.string.霾))){
                type = WEATHER_TYPE_FOGGY;
            } else {
                type = -1;
            }
            return type;
        }
    }

    /**
     * Location fields and the op_ year, month, day, weekday and code are all kept as strings, so
     * any numeric use needs parsing by the caller; getters return them exactly as set, null
     * included.
     */
    public static class Data {

        private String country;
        private String province;
        private String city;
        private String district;
        private String modifytime;
        private String op_year;
        private String op_month;
        private String op_day;
        private String op_weekday;
        private String op_code;
        /**
         * Null until set; getWeather_data then returns null, so its weather text can only be read
         * after a null check.
         */
        private WeatherData weather_data;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getModifytime() {
            return modifytime;
        }

        public void setModifytime(String modifytime) {
            this.modifytime = modifytime;
        }

        public String getOp_year() {
            return op_year;
        }

        public void setOp_year(String op_year) {
            this.op_year = op_year;
        }

        public String getOp_month() {
            return op_month;
        }

        public void setOp_month(String op_month) {
            this.op_month = op_month;
        }

        public String getOp_day() {
            return op_day;
        }

        public void setOp_day(String op_day) {
            this.op_day = op_day;
        }

        public String getOp_weekday() {
            return op_weekday;
        }

        public void setOp_weekday(String op_weekday) {
            this.op_weekday = op_weekday;
        }

        public String getOp_code() {
            return op_code;
        }

        public void setOp_code(String op_code) {
            this.op_code = op_code;
        }

        public WeatherData getWeather_data() {
            return weather_data;
        }

        public void setWeather_data(WeatherData weather_data) {
            this.weather_data = weather_data;
        }

        /**
         * Temperatures and pm25 are strings too, so no unit or range inside the text is checked
         * here.
         */
        public static class WeatherData {
            private String weather;
            private String wind;
            private String temperature;
            private String temperature_now;
            private String day_picture;
            private String night_picture;
            private String pm25;

            public String getWeather() {
                return weather;
            }

            public void setWeather(String weather) {
                this.weather = weather;
            }

            public String getWind() {
                return wind;
            }

            public void setWind(String wind) {
                this.wind = wind;
            }

            public String getTemperature() {
                return temperature;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public String getTemperature_now() {
                return temperature_now;
            }

            public void setTemperature_now(String temperature_now) {
                this.temperature_now = temperature_now;
            }

            public String getDay_picture() {
                return day_picture;
            }

            public void setDay_picture(String day_picture) {
                this.day_picture = day_picture;
            }

            public String getNight_picture() {
                return night_picture;
            }

            public void setNight_picture(String night_picture) {
                this.night_picture = night_picture;
            }

            public String getPm25() {
                return pm25;
            }

            public void setPm25(String pm25) {
                this.pm25 = pm25;
            }

            @Override
            public String toString() {
                // String fields print inside single quotes, except pm25, which prints bare.
                return "WeatherData{" +
                        "weather='" + weather + '\'' +
                        ", wind='" + wind + '\'' +
                        ", temperature='" + temperature + '\'' +
                        ", temperature_now='" + temperature_now + '\'' +
                        ", day_picture='" + day_picture + '\'' +
                        ", night_picture='" + night_picture + '\'' +
                        ", pm25=" + pm25 +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Embeds WeatherData.toString, so one call prints the whole nested record.
            return "Data{" +
                    "country='" + country + '\'' +
                    ", province='" + province + '\'' +
                    ", city='" + city + '\'' +
                    ", district='" + district + '\'' +
                    ", modifytime=" + modifytime +
                    ", op_year=" + op_year +
                    ", op_month=" + op_month +
                    ", op_day=" + op_day +
                    ", op_weekday=" + op_weekday +
                    ", op_code=" + op_code +
                    ", weather_data=" + weather_data +
                    '}';
        }
    }


    @Override
    public String toString() {
        // Top-level label for logging; it nests Data and, through it, WeatherData, with a null
        // data printing as data=null.
        return "MTWeather{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
