/*
 * Keeps user settings in the UserData SharedPreferences file behind a lazily created single
 * instance, with typed getters that return fixed defaults when a key is missing. Dates are
 * formatted and parsed with the shared dateFormat pattern, and setBirthday writes strings in that
 * same pattern so that getBirthday and getAge can parse them. getTodaySteps reads the bound
 * device's mac from these settings and queries the step table through DataBase, so
 * DataBase.createDatabase must have run first. Sedentary settings and alarms are stored as JSON
 * strings.
 */
package com.pelberen.band.data;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import com.pelberen.band.ProfitApp;
import com.pelberen.band.model.AlarmModel;
import com.pelberen.band.model.SedentaryModel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户数据的设置和获取
 */
public class UserData {

    /**
     * Built on the first getInstance call and reused afterwards.
     */
    public static UserData instance;
    /**
     * Read when the instance is built, so ProfitApp.instance must be set before the first
     * getInstance call.
     */
    public SharedPreferences sp = ProfitApp.instance.getSharedPreferences("UserData", 0);

    /**
     * Held only in memory and never written to sp, so it is empty again in each new process.
     */
    public String fw_version = "";

    /**
     * Every formatted string has 19 characters; getDateString cuts it to 10 for the date alone or
     * drops the last 3 for minutes.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public static int FORMAT_DATE = 0;          //只有日期
    public static int FORMAT_DATE_HOUR = 1;     //有日期和时间，精确到分钟
    public static int FORMAT_DATE_ALL = 2;      //日期和时间均有

    public static UserData getInstance() {
        if (null == instance) {
            instance = new UserData();
        }
        return instance;
    }

    /**
     * 格式化日期
     * @param dateData  日期
     * @param type 返回格式的类型
     * @return  "yyyy-MM-dd"/"yyyy-MM-dd HH:mm"/"yyyy-MM-dd HH:mm:ss"
     */
    public String   getDateString(Date dateData,int type){
        String fullInfo =   dateFormat.format(dateData);
        // Any type other than FORMAT_DATE_HOUR and FORMAT_DATE, including FORMAT_DATE_ALL, keeps
        // the full string.
        if(type == FORMAT_DATE_HOUR){
            fullInfo = fullInfo.substring(0,fullInfo.length() - 3);
        }
        else if (type == FORMAT_DATE) {
             fullInfo = fullInfo.substring(0,10);
        }
        return fullInfo;
    }

    /**
     * 格式化日期
     * @param dateData  日期
     * @return  "yyyy-MM-dd"
     */
    public String   getDateString(Date dateData){
        // Same result as getDateString with FORMAT_DATE.
        return  dateFormat.format(dateData).substring(0,10);
    }

    /**
     * 获取设备名称
     * @return  设备名称
     */
    public  String getDeviceName() {
        return sp.getString(DEVICE_NAME, "");
    }

    /**
     * 设置设备名称
     * @param deviceName 设置的设备名称
     */
    public  void setDeviceName(String deviceName) {
        sp.edit().putString(DEVICE_NAME, deviceName).apply();
    }

    /**
     * 获取唯一绑定设备的mac地址
     * @return  唯一绑定设备的mac地址
     */
    public String getDevice() {
        // Returns null until setDevice has stored a mac.
        return sp.getString(DEVICE, null);
    }

    /**
     * 设置唯一绑定设备的mac地址
     * @param device 唯一绑定设备的mac地址
     */
    public void setDevice(String device) {
        sp.edit().putString(DEVICE, device).apply();
    }

    /*
	 * 固件版本
	 */
    public String getFwversion() {
        return fw_version;
    }

    /*
	 * 固件版本
	 */
    public void setFwversion(String version) {
        fw_version = version;
    }

    /**
     * 获取目标步数
     * @return  目标步数
     */
    public  int getTargetSteps(){
        // 8000 until setTargetSteps stores another value.
        return sp.getInt(TARGET_STEPS,8000);
    }

    public void setTargetSteps(int targetstep){
        sp.edit().putInt(TARGET_STEPS,targetstep).apply();
    }

    public void    setTodaySteps(int steps){
    }

    public int     getTodaySteps(){
        // Start of today in local time, with hour, minute and second set to zero.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        long start = calendar.getTimeInMillis();
        long end = System.currentTimeMillis();
        String mac = UserData.getInstance().getDevice();
        // Only rows for the bound mac with state at most 5 and recvTime within today are returned.
        String where = "where mac = '" + mac + "'"+" and state <=5 and recvTime >= " + start + " and recvTime <= " + end + " order by recvTime";
        // 取所有计步数据
        List<StepsModel> list = DataBase.query(StepsModel.class, where);
        // Returns 0 both when today has no rows and when the query failed before reading any row,
        // since query_ then yields an empty list.
        if (list.isEmpty()) {
            return 0;
        } else {
            int index = list.size() - 1;//list是从最小时间往最大时间排列,因此最大的值是最后一个,也就是最新的
            // The newest reading's steps value is returned as it is; the rows are not summed.
            StepsModel model = list.get(index);
            return model.getSteps();
        }
    }

    /**
     * 获取性别
     * @return 性别
     */
    public int getGender() {
        return sp.getInt(GENDER, 0);
    }

    /**
     * 设置性别
     * @param gender 性别
     */
    public void setGender(int gender) {
        sp.edit().putInt(GENDER, gender).apply();
    }

    /**
     * 获取生日
     * @return Calendar类型的生日
     */
    public Calendar getBirthday() {
        Calendar calendar = Calendar.getInstance();
        String birthday = sp.getString(BIRTHDAY, "");
        // Strings shorter than 8 characters, including the empty default, give a date 20 years
        // before now.
        if (birthday.length() < 8) {
            // 默认20岁
            calendar.add(Calendar.YEAR, -20);
        } else {
            ParsePosition pos = new ParsePosition(0);
            // Parses from position 0 with the same pattern that setBirthday writes.
            Date date = dateFormat.parse(birthday, pos);
            calendar.setTimeInMillis(date.getTime());
        }
        return calendar;
    }

    /**
     * set birthday
     * @param year year
     * @param month month
     * @param day day
     */
    public void setBirthday(int year, int month, int day) {
        // Writes a zero-padded year, month and day plus a midnight time in dateFormat's pattern.
        // The month must be 1 to 12, because the pattern's MM is 1-based, unlike Calendar.MONTH.
        String time = String.format(Locale.CHINA, "%04d-%02d-%02d 00:00:00", year, month, day);
        sp.edit().putString(BIRTHDAY, time).apply();
    }

    /*
     * 获取年龄
     */
    public int getAge() {
        Calendar now = Calendar.getInstance();
        String dateString = sp.getString(BIRTHDAY, "");
        // Uses the same 8-character threshold as getBirthday, so both fall back to age 20
        // together.
        if (dateString.length() < 8) {
            // 默认是20岁
            return 20;
        }
        ParsePosition pos = new ParsePosition(0);
        Date date = dateFormat.parse(dateString, pos);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(date.getTime());

        // Counts calendar years only, so someone turning 30 later this year gets gap 30, which the
        // check below cuts to 29.
        int gap = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less while this year's birthday is still ahead.
        birth.add(Calendar.YEAR, gap);
        if (birth.after(now)) {
            gap--;
        }
        return gap;
    }

    /*
     * 获取身高
     */
    public int getHeight() {
        // Defaults are 168 for height and 58 for weight below.
        return sp.getInt(HEIGHT, 168);
    }

    /*
     * 保存身高
     */
    public void setHeight(int height) {
        sp.edit().putInt(HEIGHT, height).apply();
    }

    /*
     * 获取体重
     */
    public int getWeight() {
        return sp.getInt(WEIGHT, 58);
    }

    /*
     * 保存体重
     */
    public void setWeight(int weight) {
        sp.edit().putInt(WEIGHT, weight).apply();
    }

    /*
     * 获取公英制
     */
    public int getUnit() {
        return sp.getInt(UNIT, 0);
    }

    /*
     * 保存公英制
     */
    public void setUnit(int unit) {
        sp.edit().putInt(UNIT, unit).apply();
    }

    /*
     * 获取用户保存的城市
     */
    public String getWeatherCity() {
        return sp.getString(WEATHER_CITY, "");
    }

    /*
     * set city
     */
    public void setWeatherCity(String city) {
        sp.edit().putString(WEATHER_CITY, city).apply();
    }

    /*
     * 获取天气的公英制
     */
    public int getWeatherUnit() {
        return sp.getInt(WEATHER_UNIT, 0);
    }

    /*
     * save unit
     */
    public void setWeatherUnit(int unit) {
        sp.edit().putInt(WEATHER_UNIT, unit).apply();
    }

    /*
     * 获取久坐
     */
    public SedentaryModel getSedentary() {
        SedentaryModel sedentary = new SedentaryModel();
        try {
            String str = sp.getString(SEDENTARY, "");
            // Empty or one-character strings, and JSON that fails to parse, leave the default new
            // SedentaryModel.
            if (str.length() > 1) {
                Gson json = new Gson();
                sedentary = json.fromJson(str, SedentaryModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sedentary;
    }

    /*
     * 保存久坐
     */
    public void saveSedentary(SedentaryModel value) {
        Gson json = new Gson();
        String s = json.toJson(value);
        sp.edit().putString(SEDENTARY, s).apply();
    }

    /*
     * 获取闹钟
     */
    public List<AlarmModel> getAlarm() {
        // Reads the keys repeat, time and enable from the Gson output of saveAlarm, so
        // AlarmModel's serialized field names must match them. A missing key gives 0 or false.
        String str = sp.getString(ALARM, "[]");
        List<AlarmModel> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                AlarmModel data = new AlarmModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The cast keeps only the low 8 bits of repeat.
                data.setRepeat((byte) jsonObject.optInt("repeat"));
                data.setTime(jsonObject.optInt("time"));
                data.setEnable(jsonObject.optBoolean("enable"));
                list.add(data);
            }
        } catch (Exception e) {
            // A bad entry stops the loop, but the alarms read before it are still returned.
            e.printStackTrace();
        }
        return list;
    }

    /*
     * 保存闹钟
     */
    public void saveAlarm(List<AlarmModel> alarmModes) {
        Gson json = new Gson();
        String s = json.toJson(alarmModes);
        sp.edit().putString(ALARM, s).apply();
    }

    /**
     * 设置经纬度
     * @param longitude 经度
     * @param latitude 纬度
     */
    public void setLocation(double longitude, double latitude) {
        // Stored as one string, longitude first, joined with a comma.
        sp.edit().putString(LOCATION, longitude + "," + latitude).apply();
    }

    /**
     * 获取经纬度
     * @return 经纬度
     */
    public String[] getLocation() {
        // Element 0 is longitude and element 1 latitude, as text; if never set, both entries are
        // 0.0.
        String location = sp.getString(LOCATION, "0.0,0.0");
        return location.split(",");
    }

    /**
     * 空实现
     */
    public void setObject(Object object, String key) {

    }

    /**
     * 保存Object
     * @param key 键
     * @param value 支持String、Integer、Float、Boolean、Long
     */
    public void setValue(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Only these five boxed types are written; null or any other type leaves the preferences
        // unchanged, though apply still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean){
            editor.putBoolean(key, (Boolean) value);
        }  else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * 获取boolean
     */
    public boolean getBool(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * 获取boolean，默认false
     */
    public boolean getBool(String key) {
        return getBool(key, false);
    }

    /**
     * 是否抬手亮屏
     */
    public boolean getLift() {
        return getBool(LIFT, false);
    }

    /**
     * 获取String
     */
    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * 获取String，默认null
     */
    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * 获取Float
     */
    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    /**
     * 获取Float，默认0
     */
    public float getFloat(String key) { return getFloat(key, 0); }

    /**
     * 获取Int
     */
    public int getInt(String key, int defValue) { return sp.getInt(key, defValue); }

    public int getInt(String key) { return getInt(key, 0); }

    /**
     * 获取Long
     */
    public long getLong(String key, long defValue) { return sp.getLong(key, defValue); }

    /**
     * 是否支持温度
     */
    public boolean getEnableTemperature() {
        return sp.getBoolean(UserData.ENABLE_TMP, false);
    }

    /**
     * 是否使用温度
     * @param enableTemperature 是否启用
     */
    public void setEnableTemperatue(boolean enableTemperature) {
        sp.edit().putBoolean(UserData.ENABLE_TMP, enableTemperature).apply();
    }

    /**
     * 是否震动
     */
    public boolean getVibrate() {
        // Defaults to true, unlike the other boolean getters in this class.
        return sp.getBoolean(VIBRATE, true);
    }

    /**
     * 配置震动
     * @param vibrate 是否震动
     */
    public void setVibrate(boolean vibrate) {
        sp.edit().putBoolean(VIBRATE, vibrate).apply();
    }

    /**
     * 隐私协议是否尚未接受
     */
    public boolean getPrivacyPolicy() {
        // True until setPrivacyPolicy stores 4; any other stored int also counts as not accepted.
        return sp.getInt("PrivacyPolicy", 0) != 4;
    }

    /**
     * 记录隐私协议已接受
     */
    public void setPrivacyPolicy() {
        sp.edit().putInt("PrivacyPolicy", 4).apply();
    }

    /**
     * Preference key names; renaming one leaves values saved under the old name unreadable through
     * the new key.
     */
    public static final String ENABLE_TMP = "enable_tmp";
    public static final String VIBRATE = "vibrate";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String UNIT = "unit";
    public static final String WEATHER_CITY = "weather_city";
    public static final String WEATHER_UNIT = "weather_unit";
    public static final String SEDENTARY = "sedentary";
    public static final String LIFT = "lift";
    public static final String DND = "dnd";
    public static final String DND_START = "DND_START";
    public static final String DND_END = "DND_END";
    public static final String ALARM = "alarm";
    public static final String CALL = "call";
    public static final String SMS = "sms";
    public static final String WHATSAPP = "whatsapp";
    public static final String TWITTER = "twitter";
    public static final String INSTAGRAM = "instagram";
    public static final String QQ = "qq";
    public static final String WECHAT = "wechat";
    public static final String FACEBOOK = "facebook";
    public static final String LINE = "line";
    public static final String TARGET_STEPS = "target_steps";
    public static final String TODAY_STEPS = "today_steps";
    public static final String TODAY = "today";
    public static final String LOCATION = "location";
    public static final String DEVICE = "device";
    public static final String DEVICE_NAME = "device_name";
}
