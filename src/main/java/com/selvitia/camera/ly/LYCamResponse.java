package com.selvitia.camera.ly;

import android.util.Xml;

import com.selvitia.camera.core.SJCamResponse;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * An LY camera reply or notice, XML such as
 * {@code <Function><Cmd>3012</Cmd><Status>0</Status><String>660</String></Function>}: the first
 * Cmd and Status, a Value or a String when the command returns one. A negative Status is a
 * failure. A reply that is not XML has cmd -1 and fails.
 */
public class LYCamResponse extends SJCamResponse {

    private int status = -1;
    private String string;

    public LYCamResponse(String data) {
        source = data;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(data));
            boolean hasCmd = false;
            boolean hasStatus = false;
            int eventType = parser.getEventType();
            // Only the first Function is read; anything after it (another notice) is left.
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.END_TAG && "Function".equals(parser.getName()))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Cmd".equals(name) && !hasCmd) {
                        cmd = Integer.parseInt(parser.nextText().trim());
                        hasCmd = true;
                    } else if ("Status".equals(name) && !hasStatus) {
                        status = Integer.parseInt(parser.nextText().trim());
                        hasStatus = true;
                    } else if ("Value".equals(name) && value == null) {
                        value = parser.nextText().trim();
                    } else if ("String".equals(name) && string == null) {
                        string = parser.nextText().trim();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // what was read before the error is kept
        }
        success = status >= 0;
        param = value != null ? value : string;
    }

    public int getStatus() {
        return status;
    }

    public String getString() {
        return string;
    }

    /**
     * The comma-separated fields of the String, e.g. the version text "A,B,1.2" gives
     * {"A", "B", "1.2"}; null when the reply has no String.
     */
    public String[] getStrings() {
        return string == null ? null : string.split(",");
    }

    /**
     * The whole reply text.
     */
    public String getData() {
        return source;
    }
}
