/*
 * Static helpers that turn JSON text into org.json objects and read, build, extend or merge them
 * without letting JSONException reach the caller. Each failure path logs through LogUtil.e and
 * falls back to a new empty JSONArray or JSONObject, or to the caller's default value. Because of
 * this, callers cannot tell a missing key from bad input. The string-based getters parse the whole
 * text again on every call, so reading several keys from one string costs one parse per key.
 */
package com.talsaren.sdk.utils;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    //解析字符串为JSONArray
    public static JSONArray getJSONArray(String jsonStr){
        // Null and "" both give a new empty array without logging; text that is not a JSON array,
        // such as "{}", is logged and also gives an empty array.
        if(TextUtils.isEmpty(jsonStr)){
            return new JSONArray();
        }
        try {
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 字符串转JSONArray异常:" + e.toString());
            return new JSONArray();
        }
    }


    //从JSONArray中获取JSONObject
    public static JSONObject getJSONObject(JSONArray jsonArray,int index){
        // The index must lie in 0..length-1, so for a three-element array both 3 and -1 log and
        // return an empty object.
        if(jsonArray == null || jsonArray.length() == 0 || index < 0 || index >= jsonArray.length()){
            LogUtil.e("【ZENROVO】JsonUtils: 获取JSONArray中JSONObject失败：数组为空或索引不合法");
            return new JSONObject();
        }
        try {
            // The element stored in the array is returned, so changes to it show in the array.
            // This call throws, and so falls back to an empty object, when the element exists but
            // is not an object, for example a number or a string.
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 获取JSONArray中JSONObject异常:" + e.toString());
            return new JSONObject();
        }
    }

    //根据Key从JSONObject字符串中获取嵌套JSONObject
    public static JSONObject getJSONObjectByKey(String jsonStr, String key){
        if(TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)){
            return new JSONObject();
        }
        try {
            // optJSONObject yields null both when the key is absent and when its value is not an
            // object (for example {"a":1} with key a); both cases map to an empty object without
            // logging.
            JSONObject jsonObject = new JSONObject(jsonStr).optJSONObject(key);
            if(jsonObject == null){
                return new JSONObject();
            }
            return jsonObject;
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 获取嵌套JSONObject异常:" + e.toString());
            return new JSONObject();
        }
    }

    //从JSON字符串中获取对应Key的值
    public static String getJSONStrValueByKey(String jsonStr, String key,String defaultValue){
        if(TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        try {
            // The default is used only when the key is missing; other value types come back as
            // text, so {"n":5} with key n gives "5".
            return new JSONObject(jsonStr).optString(key,defaultValue);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 获取JSON字符串值异常:" + e.toString());
            return defaultValue;
        }
    }

    //从JSON字符串中获取对应Key的int值
    public static int getJSONIntValueByKey(String jsonStr, String key,int defaultValue){
        if(TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        try {
            // optInt coerces numbers and numeric strings and truncates fractions, so {"n":3.9} and
            // {"n":"3"} both give 3; a value that cannot be read as a number gives the default.
            return new JSONObject(jsonStr).optInt(key,defaultValue);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 获取JSONint值异常" + e.toString());
            return defaultValue;
        }
    }

    //从JSON字符串中获取对应Key的long值
    public static long getJSONLongValueByKey(String jsonStr, String key,long defaultValue){
        if(TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        try {
            // The same coercion as the int getter, but to long, so values above Integer.MAX_VALUE
            // are kept.
            return new JSONObject(jsonStr).optLong(key,defaultValue);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 获取JSONlong值异常:" + e.toString());
            return defaultValue;
        }
    }

    //从JSON字符串中获取对应Key的boolean值
    public static boolean getJSONBooleanValueByKey(String jsonStr, String key, boolean defaultValue){
        if(TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        try {
            // optBoolean accepts real booleans and the strings "true" or "false" in any case;
            // anything else, such as 1, gives the default.
            return new JSONObject(jsonStr).optBoolean(key,defaultValue);
        } catch (JSONException e) {
            LogUtil.e("【ZENROVO】JsonUtils: 获取JSONboolean值异常:" + e.toString());
            return defaultValue;
        }
    }

    /**
     * 从"key=value"字符串数组生成JSON对象
     * 每个表达式格式为"key=value"，例如"id=1","name=hello","user={\"name\":\"张三\"}"
     * 自动处理：user字段解析为JSON,channel和_version字段解析为int,其他视为string
     */
    public static JSONObject getJSONParams(String... params){
        // The object is created before the loop so that entries added before a failure are still
        // returned.
        JSONObject jsonObject = new JSONObject();

        if(params == null || params.length == 0){
            return jsonObject;
        }

        try {
            for(String param : params){
                if(TextUtils.isEmpty(param)){
                    continue;
                }

                // 只按第一个"="拆分，值中可以包含"="
                String[] parts = param.split("=", 2);
                // A param such as "=x" has an empty key and is skipped; one with no '=', such as
                // "id", becomes key id with value "".
                if(parts.length == 0 || TextUtils.isEmpty(parts[0])) {
                    continue;
                }

                String key = parts[0];
                String value = parts.length > 1 ? parts[1] : "";

                // 处理user字段（转换为JSON）
                if("user".equals(key)) {
                   if(!TextUtils.isEmpty(value)){
                       // Invalid JSON here throws JSONException, which jumps to the outer catch
                       // and ends the loop, so the remaining params are dropped: ("id=1",
                       // "user={bad", "name=x") gives {"id":"1"}.
                       jsonObject.put(key, new JSONObject(value));
                   }else{
                       jsonObject.put(key, new JSONObject());
                   }
                }
                // channel和_version字段转换为int
                else if("channel".equals(key) || "_version".equals(key)) {
                    try {
                        // A non-numeric or empty value, such as "channel=abc" or "_version=",
                        // stores 0, and processing continues with the next param.
                        jsonObject.put(key, Integer.parseInt(value));
                    } catch(NumberFormatException e){
                        LogUtil.e("【ZENROVO】JsonUtils: 参数" + key + "值转换int异常:" + e.toString());
                        jsonObject.put(key, 0);
                    }
                }
                // 其他字段直接放入
                else {
                    // Values stay strings even when numeric, so "id=1" stores "1"; a repeated key
                    // keeps its last value.
                    jsonObject.put(key, value);
                }
            }
        } catch(Exception e){
            LogUtil.e("【ZENROVO】JsonUtils: 构建JSON参数异常:" + e.toString());
        }

        return jsonObject;
    }

    //向JSONObject中添加一项
    public static <T> JSONObject jsonDataAddItem(JSONObject jsonObject,String itemKey, T item){
        // An empty key returns a new empty object and leaves the given object unchanged.
        if(TextUtils.isEmpty(itemKey)){
            LogUtil.e("【ZENROVO】JsonUtils: JSON添加项失败：itemKey为空");
            return new JSONObject();
        }
        try {
            JSONObject jsonData = jsonObject == null?new JSONObject():jsonObject;
            // put returns the same object, so the caller's object is changed in place and
            // returned. A null item removes the key. A failing put, for example with a NaN double,
            // returns a new empty object instead of the input.
            return jsonData.put(itemKey, item);
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】JsonUtils: 给JSONObject添加项异常:" + e.toString());
            return new JSONObject();
        }
    }

    //向JSON字符串中添加一项(JSON字符串)
    public static <T> JSONObject jsonDataAddItem(String jsonStr,String itemKey, T item){
        if(TextUtils.isEmpty(itemKey)){
            LogUtil.e("【ZENROVO】JsonUtils: JSON添加项失败：itemKey为空");
            return new JSONObject();
        }
        try {
            // Unparseable text is caught below, so the item is lost and an empty object comes
            // back; the result is always a new object separate from the string.
            JSONObject jsonData = TextUtils.isEmpty(jsonStr)?new JSONObject():new JSONObject(jsonStr);
            return jsonData.put(itemKey, item);
        } catch (Exception e) {
            LogUtil.e("【ZENROVO】JsonUtils: 给JSON字符串添加项异常:" + e.toString());
            return new JSONObject();
        }
    }

    //合并两个JSONObject
    public static JSONObject mergeJson(JSONObject jsonObject1, JSONObject jsonObject2) {
        // A fresh object is filled, so neither input is modified; nested objects and arrays are
        // shared by reference.
        JSONObject mergedObject = new JSONObject();

        jsonObject1 = jsonObject1 == null?new JSONObject():jsonObject1;
        jsonObject2 = jsonObject2 == null?new JSONObject():jsonObject2;

        // 遍历第一个JSONObject
        for (Iterator<String> iter = jsonObject1.keys(); iter.hasNext();) {
            String key = iter.next();
            try {
                mergedObject.put(key, jsonObject1.get(key));
            } catch (JSONException e) {
                LogUtil.e("【ZENROVO】JsonUtils: 合并JSON：添加第一个JSON的键" + key + "异常:" + e.toString());
            }
        }

        // 遍历第二个JSONObject
        for (Iterator<String> iter = jsonObject2.keys(); iter.hasNext();) {
            String key = iter.next();
            try {
                // The second object is copied after the first, so its values win on duplicate
                // keys: {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
                mergedObject.put(key, jsonObject2.get(key));
            } catch (JSONException e) {
                LogUtil.e("【ZENROVO】JsonUtils: 合并JSON：添加第二个JSON的键" + key + "异常:" + e.toString());
            }
        }

        return mergedObject;
    }


}
