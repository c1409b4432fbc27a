/*
 * Wraps a JSON array as a list of AData entries and writes it back as JSON-style text. Each JSON
 * object element becomes a keyed AData, and each other element becomes a single-value AData,
 * keeping the array order.
 */
package cloud.melvono.api.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数组
 */
public class AList {
    private List<AData> list = new ArrayList<>();

    /**
     * 根据json数组初始化：对象为AData，其他值为单值AData
     * @param array json数组
     */
    public AList(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject) {
                list.add(new AData((JSONObject) item));
            } else {
                // Numbers, strings, booleans and nested arrays all take this branch and are
                // wrapped whole through the single-value constructor.
                list.add(new AData(item));
            }
        }
    }

    public List<AData> getList() {
        return list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            // The comma goes before each element except the first, so there is never a trailing
            // comma; an empty list gives [].
            if (i > 0) sb.append(",");
            sb.append(list.get(i).toString());
        }
        return sb.append("]").toString();
    }
}
