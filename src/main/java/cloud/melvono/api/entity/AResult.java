/*
 * Holds a server reply: a status code that defaults to 200, a remark and an AData payload that is
 * never null after construction. The String constructor parses the reply text through AData and
 * overrides only the parts the reply actually provides.
 */
package cloud.melvono.api.entity;

/**
 * 请求结果：code（200为成功）、remark、data
 */
public class AResult {
    private Integer code = 200;
    private String remark;
    private AData data = new AData();

    public AResult() {
    }

    public AResult(int code, String remark) {
        this.code = code;
        this.remark = remark;
    }

    /**
     * 根据服务器返回的json初始化
     * @param json 返回内容
     */
    public AResult(String json) {
        AData reply = new AData(json);
        // A reply without a code key, such as {"remark":"r"}, keeps the default 200.
        if (reply.has("code")) {
            code = reply.getInteger("code");
        }
        remark = reply.getString("remark");
        AValue value = reply.get("data");
        // A payload that is not an object, such as [1], is ignored, so data stays the empty AData
        // created with the field.
        if (value != null && value.getValue() instanceof AData) {
            data = (AData) value.getValue();
        }
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public AData getData() {
        return data;
    }

    /**
     * Writes into the current data object and returns this, so puts can be chained.
     */
    public AResult putData(String key, String value) {
        data.put(key, value);
        return this;
    }
}
