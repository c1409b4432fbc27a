/*
 * JSON-like map from string keys to values, built from JSON text or a JSONObject and rendered back
 * to JSON text by toString. init walks the JSONObject and wraps nested arrays as AList and nested
 * objects as AData, which is the form getData and getList cast to. The typed put overloads drop
 * null values and store dates as "yyyy-MM-dd HH:mm:ss" text and enums as their toString. Getters
 * wrap stored values in AValue for conversion. The value field is set only by the single-value
 * constructor, and when it is set, toString prints that value instead of the map.
 */
package cloud.melvono.api.entity;

import cloud.melvono.api.util.ConvertUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json对象
 */
@SuppressWarnings("unchecked")
public class AData {
    /**
     * A HashMap, so the key order in getKeys and toString need not match insertion order.
     */
    private Map<String,Object> values=new HashMap<>();
    private Object value;


    /**
     * Wraps a single scalar; toString then renders only this value and ignores any map entries.
     */
    public AData(Object value){
        this.value=value;
    }
    /**
     * 初始化
     */
    public AData(){}

    /**
     * 根据json串初始化
     * @param json json串
     */
    public AData(String json){
        // Invalid JSON text is reported with printStackTrace and leaves the object empty, because
        // the JSONObject constructor fails before init runs.
        try {
            init(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据json对象初始化
     * @param json json对象
     */
    public AData(JSONObject json) throws JSONException {
        init(json);
    }

    private void init(JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while( keys.hasNext() ){
            String key = keys.next();
            Object value = json.get(key);
            // Exact class checks: scalars and JSONObject.NULL are stored as they are, so a JSON
            // null becomes a stored entry rather than being dropped.
            if (value.getClass()==JSONArray.class){
                put(key, new AList((JSONArray) value));
            }else if (value.getClass() == JSONObject.class){
                put(key,new AData((JSONObject) value));
            }else{
                put(key,value);
            }
        }
    }

    /**
     * Common store for all typed overloads; a null value leaves any existing entry for the key
     * untouched rather than removing it.
     */
    private AData put(String key,Object value){
        if(value==null){
            return this;
        }
        values.put(key,value);
        return this;
    }

    public AData put(String key,AList value){
        return put(key,(Object)value);
    }

    public AData put(String key,AData value){
        return put(key,(Object)value);
    }

    public AData put(String key,AValue value){
        if(value==null){
            return this;
        }
        // Stores the wrapped raw value, not the AValue itself.
        return put(key,value.getValue());
    }
    public AData put(String key,Integer value){
        return put(key,(Object)value);
    }
    public AData put(String key, Long value){
        return put(key,(Object)value);
    }
    public AData put(String key,Double value){
        return put(key,(Object)value);
    }

    public AData put(String key,BigDecimal value){
        return put(key,(Object) value);
    }

    public AData put(String key,String value){
        return put(key,(Object)value);
    }

    public AData put(String key,Boolean value){
        return put(key,(Object)value);
    }

    public AData put(String key,List<String> value){
        return put(key,(Object)value);
    }

    public AData put(String key,String[] value){
        return put(key,(Object)value);
    }

    public AData put(String key,StringBuffer value){
        return put(key,(Object)value);
    }

    public AData put(String key, Date value){
        if(value!=null){
            values.put(key,ConvertUtil.DateToString(value,"yyyy-MM-dd HH:mm:ss"));
        }
        return this;
    }

    public AData put(String key,Enum<?> value){
        if(value==null){
            return this;
        }
        return put(key,value.toString());
    }

    /**
     * 数据是否存在
     * @param key 键
     * @return 是否存在
     */
    public boolean has(String key){
        return values.containsKey(key);
    }

    /**
     * 获取数据内容
     * @param key 键
     * @return 值
     */
    public AValue get(String key){
        // A missing key gives null, and a present key yields a new AValue wrapper on each call.
        if(has(key))
            return new AValue(values.get(key));
        return null;
    }

    /**
     * 获取数据内容
     * @param key 键
     * @return 值
     */
    public AData getData(String key){
        if(has(key))
            return (AData) values.get(key);
        return null;
    }

    /**
     * 删除键值
     * @param key 键值
     */
    public void remove(String key){
        values.remove(key);
    }

    /**
     * 获取数组
     * @param key 键
     * @return 数组
     */
    public AList getList(String key){
        if(has(key))
            return (AList) values.get(key);
        return null;
    }

    /**
     * 获取键值
     * @return 键值清单
     */
    public Set<String> getKeys(){
        return values.keySet();
    }

    /**
     * 键值数量
     * @return 数量
     */
    public int length(){
        return values.size();
    }

    public Integer getInteger(String key) {
        if(!has(key)){
            return null;
        }
        AValue value=get(key);
        if (value==null){
            return null;
        }
        // When the value is a nested object, its "id" entry is returned instead, so
        // {"user":{"id":7}} gives 7 for getInteger("user").
        if (value.getValue().getClass()==AData.class) {
            return getData(key).getInteger("id");
        }else{
            return get(key).intValue();
        }
    }

    public String getString(String key){
        if(!has(key)){
            return null;
        }
        AValue value=get(key);
        if (value==null){
            return null;
        }
        // A nested object yields its "key_name" entry, so {"type":{"key_name":"A"}} gives "A" for
        // getString("type").
        if (value.getValue().getClass()==AData.class) {
            return getData(key).getString("key_name");
        }else{
            return get(key).stringValue();
        }
    }

    public double getDouble(String key) {

        // A missing key gives 0.
        return getDouble(key,0d);
    }

    public Double getDouble(String key,Double defaultValue) {
        AValue value=get(key);
        if (value!=null){
            return value.doubleValue();
        }
        return defaultValue;
    }

    public Boolean getBoolean(String key,boolean defaultValue) {
        AValue value=get(key);
        if(value!=null){
            return value.boolValue();
        }
        return defaultValue;
    }

    public Date getDate(String key){
        AValue value=get(key);
        if(value!=null){
            return value.dateValue();
        }
        return null;
    }

    public String getDate(String key,String sdf){
        AValue value=get(key);
        if(value!=null){
            return value.dateValue(sdf);
        }
        return null;
    }


    public long getLong(String key,long defaultValue) {
        AValue value=get(key);
        if (value!=null){
            return value.longValue();
        }
        return defaultValue;
    }

    public AValue getId(){
        return get("id");
    }

    public String getKeyName(){
        return getString("key_name");
    }

    public Integer getReviewState(){
        return getInteger("review_state");
    }

    /**
     * 返回Integer列表
     * @param list json列表
     * @param key 属性
     * @return Integer列表
     */
    public static List<Integer> IntegerList(AList list,String key){
        List<Integer> tmp=new ArrayList<>();
        // Items where the key is missing or null are skipped, so the result can be shorter than
        // the list.
        for (AData data:list.getList()){
            Integer d=data.getInteger(key);
            if(d!=null)
                tmp.add(d);
        }
        return tmp;
    }

    /**
     * 返回String列表
     * @param list json列表
     * @param key 属性
     * @return String列表
     */
    public static List<String> StringList(AList list,String key){
        List<String> tmp=new ArrayList<>();
        for (AData data:list.getList()){
            String d=data.getString(key);
            if(d!=null)
                tmp.add(d);
        }
        return tmp;
    }

    /**
     * json列表转为map
     * @param list json列表
     * @param keyName 键
     * @param valueName 值
     * @return map
     */
    public static Map<Object,Object> List2Map(List<AData> list,String keyName,String valueName){
        Map<Object,Object> tmp=new HashMap<>();
        for (AData item:list){
            // When two items have equal key values, the later item replaces the earlier one.
            tmp.put(item.get(keyName).getValue(),item.get(valueName).getValue());
        }
        return tmp;
    }

    @Override
    public String toString() {
        if(value!=null){
            Class type=value.getClass();
            // Only Integer, Double, Boolean and BigDecimal print bare; any other type, including
            // Long, is quoted, so a Long 5 renders as "5" in quotes.
            if(type==Integer.class||type==Double.class||type==Boolean.class||type==BigDecimal.class){
                return this.value.toString();
            }else{
                return String.format("\"%s\"",this.value.toString());
            }
        }
        StringBuffer sb=new StringBuffer();
        sb.append("{");
        int idx=0;
        for (Map.Entry<String, Object> item : values.entrySet()) {
            Class type=item.getValue().getClass();
            // Nested AList and AData values render through their own toString, which produces
            // nested JSON.
            if(type==AList.class||type==AData.class){
                sb.append(String.format("\"%s\":%s",item.getKey(),item.getValue().toString()));
            }else if(type==Integer.class||type==Double.class||type==Boolean.class||type==BigDecimal.class){
                sb.append(String.format("\"%s\":%s",item.getKey(),item.getValue()));
            }else{
                // All other values use their toString, escaped by String2Json and wrapped in
                // quotes.
                sb.append(String.format("\"%s\":\"%s\"", item.getKey(),String2Json(item.getValue().toString())));
            }
            // Adds a comma after every entry except the last, so three entries get two commas.
            if(++idx<values.size()) sb.append(",");

        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Escapes the quote, the backslash and the control characters b, f, n, r and t; every other
     * character, including other control characters, passes through unchanged.
     */
    private static StringBuffer String2Json(String s) {
        StringBuffer sb = new StringBuffer ();
        for (int i=0; i<s.length(); i++) {
            char ch=s.charAt(i);
            switch(ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(ch);
                }
            }
        return sb;
    }
}
