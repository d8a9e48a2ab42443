package com.selvitia.camera.core;

import org.json.JSONObject;

/**
 * A camera reply. Made from the text of an Amba reply or notice, a JSON object such as
 * {"rval":0,"msg_id":1,"type":"camera_mode","param":"normal_record"}: the command is msg_id,
 * success is rval 0 (a notice has no rval), the value is type and the param is kept as parsed
 * (a String, an Integer or a JSONArray). Other cameras' replies fill the fields themselves.
 */
public class SJCamResponse {

    protected int cmd = -1;
    protected boolean success;
    protected Object param;
    protected String value;
    protected String source;

    protected SJCamResponse() {
    }

    public SJCamResponse(String source) {
        this.source = source;
        try {
            JSONObject json = new JSONObject(source);
            cmd = json.optInt("msg_id", -1);
            success = json.optInt("rval", 0) == 0;
            value = json.has("type") ? json.optString("type") : null;
            param = json.isNull("param") ? null : json.opt("param");
        } catch (Exception e) {
            success = false;
        }
    }

    public int getCmd() {
        return cmd;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getParam() {
        return param;
    }

    public String getParamStr() {
        return param == null ? null : String.valueOf(param);
    }

    public String getValue() {
        return value;
    }

    /**
     * The reply as the camera sent it.
     */
    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return String.valueOf(source);
    }
}
