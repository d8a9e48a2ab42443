package com.selvitia.camera.core;

/**
 * A successful reply with no data, for requests answered without asking the camera.
 */
public class EmptySJCamResponse extends SJCamResponse {

    private EmptySJCamResponse() {
        success = true;
        source = "";
    }

    public static EmptySJCamResponse make() {
        return new EmptySJCamResponse();
    }
}
