/*
 * Holds one shared, in-memory snapshot of weather for a city: current conditions, a list of daily
 * forecasts and a list of hourly forecasts. getInstance creates the single WeatherData on first
 * use, and destroy drops it so the next call starts over with empty containers. The inner classes
 * are non-static, so their getters read the enclosing object's context and weatherDataSourceId
 * each time they are called. Setters store raw values. Getters convert temperature, wind speed,
 * pressure and clock times into the user's preferred units and formats at read time. Because the
 * getters read preferences through context, setContext must be called before any converting getter
 * is used.
 */
package mobi.rennovik.weather.data;

import android.content.Context;

import java.util.ArrayList;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WeatherDateFormatUtils;

public class WeatherData {

	/**
	 * Values for weatherDataSourceId. They decide which stored time format the sunrise, sunset and
	 * hour getters expect, so whoever stores times must set the matching id.
	 */
	public static final int ACCU_WEATHER_DATA = 0 ;
	public static final int AMBER_WEATHER_DATA = 1 ;


	/**
	 * The lazily created shared instance. It stays null until getInstance is called, and destroy
	 * sets it back to null.
	 */
	private static WeatherData weatherData ;
	private CurrentConditions currentConditions = new CurrentConditions();
	private  DayForecast dayForecast = new DayForecast();
	private  HourForecast hourForecast = new HourForecast();
	/**
	 * Only stored and returned here. It starts false on every new instance, including the one
	 * built after destroy.
	 */
	private boolean canUse = false ;
	/**
	 * Starts at 0, which equals ACCU_WEATHER_DATA. Time strings are therefore read in that
	 * source's format until another id is set.
	 */
	private int weatherDataSourceId ;
	private int cityId ;
	/**
	 * Used by every preference-based getter in the inner classes. Those getters read it from the
	 * enclosing WeatherData when they are called, so replacing it affects existing Day, Hour and
	 * CurrentConditions objects too.
	 */
	private Context context ;

	public int getWeatherDataSourceId() {
		return weatherDataSourceId;
	}

	public void setWeatherDataSourceId(int weatherDataSourceId) {
		this.weatherDataSourceId = weatherDataSourceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isCanUse() {
		return canUse;
	}

	public void setCanUse(boolean canUse) {
		this.canUse = canUse;
	}

	private WeatherData(){

	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards. The check and
	 * the assignment are not synchronized.
	 */
	public static WeatherData getInstance(){
		if(weatherData == null ){
			weatherData = new WeatherData() ;
		}
		return weatherData;
	}

	public CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	public void setCurrentConditions(CurrentConditions currentConditions) {
		this.currentConditions = currentConditions;
	}

	public DayForecast getDayForecast() {
		return dayForecast;
	}

	public void setDayForecast(DayForecast dayForecast) {
		this.dayForecast = dayForecast;
	}

	public HourForecast getHourForecast() {
		return hourForecast;
	}

	public void setHourForecast(HourForecast hourForecast) {
		this.hourForecast = hourForecast;
	}

	/**
	 * Clearing the reference makes the next getInstance build a new object with empty forecasts,
	 * canUse false, source id 0 and no context. Callers that still hold the old instance keep
	 * using it.
	 */
	public static void destroy(){
		if(weatherData!=null){
			weatherData = null ;
		}


	}
	/**
	 * Non-static, so it must be created through a WeatherData instance. It reads that instance's
	 * context for the unit preferences.
	 */
	public class CurrentConditions{

		int temperature ;
		int realFeel ;
		String humidity ;
		String weatherText ;
		int weatherIcon ;
		int windGusts ;
		float windSpeed ;
		String windDirection ;
		String uvIndex ;
		float pressure ;
		float precipitationOverSix ;
		String observationTime ;
		int dewPoint ;
		String visibility ;

		public String getVisibility() {
			return visibility;
		}

		public void setVisibility(String visibility) {
			this.visibility = visibility;
		}

		public int getDewPoint() {
			return dewPoint;
		}

		public void setDewPoint(int dewPoint) {
			this.dewPoint = dewPoint;
		}

		public float getPrecipitationOverSix() {
			return precipitationOverSix;
		}

		public void setPrecipitationOverSix(float precipitationOverSix) {
			this.precipitationOverSix = precipitationOverSix;
		}

		public String getObservationTime() {
			return observationTime;
		}

		public void setObservationTime(String observationTime) {
			this.observationTime = observationTime;
		}

		/**
		 * pressure is stored unconverted. Each read converts it with ToolUtils.presConversion,
		 * using the pressure unit currently chosen in preferences.
		 */
		public float getPressure() {
			int unit = MulPreference.getPresUnit(context);
			return ToolUtils.presConversion(unit, pressure);
		}

		public void setPressure(float pressure) {
			this.pressure = pressure;
		}

		public String getUvIndex() {
			return uvIndex;
		}

		public void setUvIndex(String uvindex) {
			this.uvIndex = uvindex;
		}

		/**
		 * Returns the stored value when the Celsius preference is on, and otherwise passes it
		 * through ToolUtils.c2F. Callers must store the unconverted value, because conversion
		 * happens only here on read.
		 */
		public int getTemperature() {
			boolean c = MulPreference.getCelsiusStat(context) ;
			return c? temperature : ToolUtils.c2F(temperature) ;
		}

		public void setTemperature(int temperature) {
			this.temperature = temperature;
		}

		/**
		 * Converted on read in the same way as getTemperature.
		 */
		public int getRealFeel() {
			boolean c = MulPreference.getCelsiusStat(context) ;
			return c? realFeel : ToolUtils.c2F(realFeel) ;

		}

		public void setRealFeel(int realfeel) {
			this.realFeel = realfeel;
		}

		public String getHumidity() {
			return humidity;
		}

		public void setHumidity(String humidity) {
			this.humidity = humidity;
		}

		public String getWeatherText() {
			return weatherText;
		}

		public void setWeatherText(String weatherText) {
			this.weatherText = weatherText;
		}

		public int getWeatherIcon() {
			return weatherIcon;
		}

		public void setWeatherIcon(int weatherIcon) {
			this.weatherIcon = weatherIcon;
		}

		public int getWindGusts() {
			return windGusts;
		}

		public void setWindGusts(int windGusts) {
			this.windGusts = windGusts;
		}

		/**
		 * Converts the stored speed on each read with the current wind-speed unit preference, then
		 * narrows the result to float.
		 */
		public float getWindSpeed() {
			return (float) ToolUtils.getConvertedSpeedVal(MulPreference.getWindSpeedUnit(context),windSpeed) ;
		}

		public void setWindSpeed(float windSpeed) {
			this.windSpeed = windSpeed;
		}

		public String getWindDirection() {
			return windDirection;
		}

		public void setWindDirection(String windDirection) {
			this.windDirection = windDirection;
		}



		@Override
		public String toString() {
			// Prints the raw stored fields, not the preference-converted values the getters
			// return.
			return "CurrentConditions{" +
					"temperature=" + temperature +
					", realFeel=" + realFeel +
					", humidity=" + humidity +
					", weatherText='" + weatherText + '\'' +
					", weatherIcon=" + weatherIcon +
					", windGusts=" + windGusts +
					", windSpeed=" + windSpeed +
					", dewPoint=" + dewPoint +
					", windDirection=" + windDirection +
					", uvIndex=" + uvIndex +
					", pressure=" + pressure +
					", precipitationOverSix=" + precipitationOverSix +
					", observationTime=" + observationTime +
					", visibility=" + visibility +
					'}';
		}
	}


	/**
	 * Static, so it can be created without a WeatherData. The Day objects it holds are inner
	 * instances and still depend on the WeatherData that created them.
	 */
	public  static class DayForecast{
		ArrayList<Day> days = new ArrayList<Day>();

		/**
		 * Returns the live list, so changes made by callers affect this forecast directly.
		 */
		public ArrayList<Day> getDays() {
			return days;
		}

		public void setDays(ArrayList<Day> days) {
			this.days = days;
		}

		public void addDay(Day day){
			this.days.add(day);
		}

		/**
		 * Indexes above 9 are clamped to 9. It returns null when the list is too short. For
		 * example, getDay(12) with 7 days clamps to 9 and returns null, while with 10 days it
		 * returns the tenth day. Negative indexes are not clamped and go straight to
		 * ArrayList.get, which throws for them.
		 */
		public Day getDay(int i){
			if(i>9){
				i = 9 ;
			}
			return this.days.size() > i ? this.days.get(i) : null ;
		}
	}

	/**
	 * One day of the daily forecast. Construct it through a WeatherData instance. Its DayTime and
	 * NightTime parts must in turn be constructed through a Day.
	 */
	public  class Day {

		int dayLength ;
		int moonPhase ;
		int uvIndex ;
		String moonRise ;
		String moonSet ;
		String observationTime ;


		public int getDayLength() {
			return dayLength;
		}

		public void setDayLength(int dayLength) {
			this.dayLength = dayLength;
		}

		public int getMoonPhase() {
			return moonPhase;
		}

		public void setMoonPhase(int moonPhase) {
			this.moonPhase = moonPhase;
		}

		public int getUvIndex() {
			return uvIndex;
		}

		public void setUvIndex(int uvIndex) {
			this.uvIndex = uvIndex;
		}

		public String getMoonRise() {
			return moonRise;
		}

		public void setMoonRise(String moonRise) {
			this.moonRise = moonRise;
		}

		public String getMoonSet() {
			return moonSet;
		}

		public void setMoonSet(String moonSet) {
			this.moonSet = moonSet;
		}

		public String getObservationTime() {
			return observationTime;
		}

		public void setObservationTime(String observationTime) {
			this.observationTime = observationTime;
		}


		/**
		 * Fields declared here are plain storage. Only sunRise and sunSet get format conversion in
		 * their getters.
		 */
		String dayCode ;
		String sunRise ;
		String sunSet ;
		int probabilityOfThunder ;
		int probabilityOfPrecipitation ;
		float  precipitation ;

		DayTime dayTime ;
		NightTime nightTime ;

		public DayTime getDayTime() {
			return dayTime;
		}

		public void setDayTime(DayTime dayTime) {
			this.dayTime = dayTime;
		}

		public NightTime getNightTime() {
			return nightTime;
		}

		public void setNightTime(NightTime nightTime) {
			this.nightTime = nightTime;
		}
		public String getDayCode() {
			return dayCode;
		}

		public void setDayCode(String dayCode) {
			this.dayCode = dayCode;
		}

		/**
		 * Reformats the stored sunrise string only when the stored format differs from the user's
		 * clock preference. Otherwise, or for an unknown source id, it returns the string
		 * unchanged.
		 */
		public String getSunRise() {
			boolean is24 = MulPreference.get24FormatStat(context);
			switch (weatherDataSourceId){
				// Stored as 12-hour "hh:mma". With the 24-hour preference, "06:15AM" is parsed to
				// milliseconds and formatted as "06:15".
				case ACCU_WEATHER_DATA:
					if(is24){
						return WeatherDateFormatUtils.getTimeFromMills(WeatherDateFormatUtils.getMillsSecondsFromSunTimeString(sunRise,"hh:mma"),"HH:mm");
					}
					break;
				// Stored as 24-hour "HH:mm". With the 12-hour preference, "18:40" is parsed and
				// formatted as "06:40PM".
				case AMBER_WEATHER_DATA :
					if(!is24){
						return WeatherDateFormatUtils.getTimeFromMills(WeatherDateFormatUtils.getMillsSecondsFromSunTimeString(sunRise,"HH:mm"),"hh:mma");
					}
					break;
				default:break;
			}
			return sunRise;
		}

		public void setSunRise(String sunRise) {
			this.sunRise = sunRise;
		}

		/**
		 * Follows the same source-and-format rules as getSunRise, applied to the stored sunset
		 * string.
		 */
		public String getSunSet() {
			boolean is24 = MulPreference.get24FormatStat(context);
			switch (weatherDataSourceId){
				case ACCU_WEATHER_DATA :
					if(is24){
						return WeatherDateFormatUtils.getTimeFromMills(WeatherDateFormatUtils.getMillsSecondsFromSunTimeString(sunSet,"hh:mma"),"HH:mm");
					}
					break;
				case AMBER_WEATHER_DATA :
					if(!is24){
						return WeatherDateFormatUtils.getTimeFromMills(WeatherDateFormatUtils.getMillsSecondsFromSunTimeString(sunSet,"HH:mm"),"hh:mma");
					}
					break;
				default:break;
			}
			return sunSet;
		}

		public void setSunSet(String sunSet) {
			this.sunSet = sunSet;
		}

		public int getProbabilityOfThunder() {
			return probabilityOfThunder;
		}

		public void setProbabilityOfThunder(int probabilityOfThunder) {
			this.probabilityOfThunder = probabilityOfThunder;
		}

		public int getProbabilityOfPrecipitation() {
			return probabilityOfPrecipitation;
		}

		public void setProbabilityOfPrecipitation(int probabilityOfPrecipitation) {
			this.probabilityOfPrecipitation = probabilityOfPrecipitation;
		}

		public float getPrecipitation() {
			return precipitation;
		}

		public void setPrecipitation(float precipitation) {
			this.precipitation = precipitation;
		}

		@Override
		public String toString() {
			// Calls toString on dayTime and nightTime directly, so both must be set before logging
			// a Day. It prints sunRise and sunSet raw rather than through their converting
			// getters.
			return "DAY TIME :::"+dayTime.toString()+"\n-----------------\nNIGHT TIME ::: "+nightTime.toString()+"\n----------\nSUN ::"+sunRise+"==="+sunSet+"===="+dayCode;
		}

		/**
		 * Daytime half of a Day. It reads context from the outermost WeatherData for unit
		 * conversion.
		 */
		public class DayTime{
			String txtShort ;
			int weatherIcon ;
			int highTemperature ;
			int lowTemperature ;
			float windSpeed ;
			String windDirection ;

			public String getWindDirection() {
				return windDirection;
			}

			public void setWindDirection(String windDirection) {
				this.windDirection = windDirection;
			}

			/**
			 * Converts the stored speed on each read using the current wind-speed unit preference.
			 */
			public float getWindSpeed() {
				return (float) ToolUtils.getConvertedSpeedVal(MulPreference.getWindSpeedUnit(context),windSpeed) ;			}

			public void setWindSpeed(float windSpeed) {
				this.windSpeed = windSpeed;
			}

			public String getTxtShort() {
				return txtShort;
			}

			public void setTxtShort(String txtShort) {
				this.txtShort = txtShort;
			}

			public int getWeatherIcon() {
				return weatherIcon;
			}

			public void setWeatherIcon(int weatherIcon) {
				this.weatherIcon = weatherIcon;
			}

			/**
			 * Both high and low temperatures are returned as stored when the Celsius preference is
			 * on, and through ToolUtils.c2F otherwise.
			 */
			public int getHighTemperature() {
				boolean c = MulPreference.getCelsiusStat(context) ;
				return  c? highTemperature : ToolUtils.c2F(highTemperature) ;
			}

			public void setHighTemperature(int highTemperature) {
				this.highTemperature = highTemperature;
			}

			public int getLowTemperature() {
				boolean c = MulPreference.getCelsiusStat(context) ;
				return  c? lowTemperature : ToolUtils.c2F(lowTemperature) ;
			}

			public void setLowTemperature(int lowTemperature) {
				this.lowTemperature = lowTemperature;
			}

			@Override
			public String toString() {
				// Prints raw values and leaves out windDirection.
				return "DayTime{" +
						"txtShort='" + txtShort + '\'' +
						", weatherIcon=" + weatherIcon +
						", highTemperature=" + highTemperature +
						", lowTemperature=" + lowTemperature +
						", windSpeed=" + windSpeed +
						'}';
			}
		}

		/**
		 * Night half of a Day. It mirrors DayTime field for field, with the same read-time
		 * conversions.
		 */
		public class NightTime{
			String txtShort ;
			int weatherIcon ;
			int highTemperature ;
			int lowTemperature ;
			float windSpeed ;
			String windDirection ;

			public String getWindDirection() {
				return windDirection;
			}

			public void setWindDirection(String windDirection) {
				this.windDirection = windDirection;
			}

			public float getWindSpeed() {
				return (float) ToolUtils.getConvertedSpeedVal(MulPreference.getWindSpeedUnit(context),windSpeed) ;			}

			public void setWindSpeed(float windSpeed) {
				this.windSpeed = windSpeed;
			}

			public String getTxtShort() {
				return txtShort;
			}

			public void setTxtShort(String txtShort) {
				this.txtShort = txtShort;
			}

			public int getWeatherIcon() {
				return weatherIcon;
			}

			public void setWeatherIcon(int weatherIcon) {
				this.weatherIcon = weatherIcon;
			}

			public int getHighTemperature() {
				boolean c = MulPreference.getCelsiusStat(context) ;
				return c? highTemperature : ToolUtils.c2F(highTemperature) ;
			}

			public void setHighTemperature(int highTemperature) {
				this.highTemperature = highTemperature;
			}

			public int getLowTemperature() {
				boolean c = MulPreference.getCelsiusStat(context) ;
				return c? lowTemperature : ToolUtils.c2F(lowTemperature) ;
			}

			public void setLowTemperature(int lowTemperature) {
				this.lowTemperature = lowTemperature;
			}

			@Override
			public String toString() {
				// Prints raw values and leaves out windDirection, as DayTime's toString does.
				return "NightTime{" +
						"txtShort='" + txtShort + '\'' +
						", weatherIcon=" + weatherIcon +
						", highTemperature=" + highTemperature +
						", lowTemperature=" + lowTemperature +
						", windSpeed=" + windSpeed +
						'}';
			}
		}

	}

	/**
	 * Static container for Hour entries. As with DayForecast, getHours returns the live list.
	 */
	public static class HourForecast{
		ArrayList<Hour> hours = new ArrayList<Hour>();

		public ArrayList<Hour> getHours() {
			return hours;
		}

		public void setHours(ArrayList<Hour> hours) {
			this.hours = hours;
		}

		public void addHour(Hour hour){
			hours.add(hour);
		}

		/**
		 * Indexes above 23 are clamped to 23. It returns null when fewer entries exist. For
		 * example, getHour(30) with 24 hours returns the last hour, and with 12 hours it returns
		 * null. Negative indexes reach ArrayList.get unchanged and throw.
		 */
		public  Hour getHour(int i){
			if(i>23){
				i = 23 ;
			}
			return hours.size()>i ? hours.get(i) : null;
		}
	}

	/**
	 * One hourly entry. It uses the enclosing WeatherData's context and source id in its
	 * converting getters.
	 */
	public  class Hour{
		String time ;
		int weatherIcon ;
		int temperature ;
		String txtShort ;
		float windSpeed ;
		int realFeel ;
		String windDirection ;
		String observationTime ;
		float precipitation ;
		int humidity ;
		int pressure ;
		int probabilityOfThunder ;
		int dewPoint ;
		String uvIndex ;

		public String getUvIndex() {
			return uvIndex;
		}

		public void setUvIndex(String uvIndex) {
			this.uvIndex = uvIndex;
		}

		public int getDewPoint() {
			return dewPoint;
		}

		public void setDewPoint(int dewPoint) {
			this.dewPoint = dewPoint;
		}

		public int getProbabilityOfThunder() {
			return probabilityOfThunder;
		}

		public void setProbabilityOfThunder(int probabilityOfThunder) {
			this.probabilityOfThunder = probabilityOfThunder;
		}

		/**
		 * Unlike CurrentConditions.getPressure, this returns the stored integer with no unit
		 * conversion. Humidity, dew point and precipitation are also returned raw.
		 */
		public int getPressure() {
			return pressure;
		}

		public void setPressure(int pressure) {
			this.pressure = pressure;
		}

		public int getHumidity() {
			return humidity;
		}

		public void setHumidity(int humidity) {
			this.humidity = humidity;
		}

		public float getPrecipitation() {
			return precipitation;
		}

		public void setPrecipitation(float precipitation) {
			this.precipitation = precipitation;
		}

		public String getObservationTime() {
			return observationTime;
		}

		public void setObservationTime(String observationTime) {
			this.observationTime = observationTime;
		}

		public String getWindDirection() {
			return windDirection;
		}

		public void setWindDirection(String windDirection) {
			this.windDirection = windDirection;
		}

		/**
		 * Converted on read with the Celsius preference, like the other temperature getters.
		 */
		public int getRealFeel() {
			boolean c = MulPreference.getCelsiusStat(context) ;
			return c? realFeel : ToolUtils.c2F(realFeel) ;
		}

		public void setRealFeel(int realFeel) {
			this.realFeel = realFeel;
		}

		public float getWindSpeed() {
			return (float) ToolUtils.getConvertedSpeedVal(MulPreference.getWindSpeedUnit(context),windSpeed) ;
		}

		public void setWindSpeed(float windSpeed) {
			this.windSpeed = windSpeed;
		}

		/**
		 * Converts the stored hour label only when its format differs from the clock preference.
		 * Any other source id, or a matching format, returns the string as stored.
		 */
		public String getTime() {
			boolean is24 = MulPreference.get24FormatStat(context);
			switch (weatherDataSourceId){
				case ACCU_WEATHER_DATA :
					if(is24){
						// Stored as "hha" with no minutes, so the output always has ":00". For
						// example, "03PM" becomes "15:00".
						return WeatherDateFormatUtils.getTimeFromMills(WeatherDateFormatUtils.getMillsSecondsFromSunTimeString(time,"hha"),"HH:mm");
					}
					break;
				case AMBER_WEATHER_DATA :
					if(!is24){
						// Stored as "HH:mm". The 12-hour output drops the minutes, so "15:30"
						// becomes "03PM".
						return WeatherDateFormatUtils.getTimeFromMills(WeatherDateFormatUtils.getMillsSecondsFromSunTimeString(time,"HH:mm"),"hha");
					}
					break;
				default:
					break;

			}
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getWeatherIcon() {
			return weatherIcon;
		}

		public void setWeatherIcon(int weatherIcon) {
			this.weatherIcon = weatherIcon;
		}

		public int getTemperature() {
			boolean c = MulPreference.getCelsiusStat(context) ;
			return c? temperature : ToolUtils.c2F(temperature) ;
		}

		public void setTemperature(int temperature) {
			this.temperature = temperature;
		}

		public String getTxtShort() {
			return txtShort;
		}

		public void setTxtShort(String txtShort) {
			this.txtShort = txtShort;
		}

		@Override
		public String toString() {
			// Prints the raw stored time and temperatures, not the formatted values from the
			// getters.
			return "Hour{" +
					"time='" + time + '\'' +
					", weatherIcon=" + weatherIcon +
					", temperature=" + temperature +
					", txtShort='" + txtShort + '\'' +
					", windSpeed=" + windSpeed +
					", realFeel=" + realFeel +
					", windDirection=" + windDirection +
					", observationTime=" + observationTime +
					", precipitation=" + precipitation +
					", humidity=" + humidity +
					", pressure=" + pressure +
					", probabilityOfThunder=" + probabilityOfThunder +
					", dewPoint=" + dewPoint +
					", uvIndex=" + uvIndex +
					'}';
		}
	}

	/**
	 * DayForecast and HourForecast do not override toString, so they print as Object's default
	 * representation. Only currentConditions prints its fields.
	 */
	@Override
	public String toString() {
		return "WeatherData{" +
				"hourForecast=" + hourForecast +
				", currentConditions=" + currentConditions +
				", dayForecast=" + dayForecast +
				'}';
	}
}
