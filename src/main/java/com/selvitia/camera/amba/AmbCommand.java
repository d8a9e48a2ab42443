package com.selvitia.camera.amba;

/**
 * One request to the camera's command port: msg_id, and type and param when given.
 */
public class AmbCommand {

    int msgId;
    String type;
    String param;

    public static AmbCommand build() {
        return new AmbCommand();
    }

    public AmbCommand setMsgId(int msgId) {
        this.msgId = msgId;
        return this;
    }

    public AmbCommand setType(String type) {
        this.type = type;
        return this;
    }

    public AmbCommand setParam(String param) {
        this.param = param;
        return this;
    }
}
