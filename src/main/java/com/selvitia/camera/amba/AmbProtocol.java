package com.selvitia.camera.amba;

import android.os.Handler;
import android.os.Looper;

import com.selvitia.camera.core.ResponseQueue;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.callback.SJCamResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The JSON-over-TCP client of the camera's command port 7878. A request is a JSON object with
 * msg_id, the session token, and type and param when given; a reply carries rval (0 is success)
 * and the same msg_id, and the camera's notices come as msg_id 7 with the event in type. Replies
 * come back to back on the stream, not one a line. The connection is made by the first request,
 * which starts the session (257, whose reply's param is the token). Listeners and callbacks hear
 * on the main thread.
 */
public class AmbProtocol {

    public interface OnSocketDisconnectCallback {
        void onSocketDisconnect();
    }

    private static final int PORT = 7878;
    private static final int CONNECT_TIMEOUT = 5000;

    private final ResponseQueue<SJCamResponse> mResponseQueue = new ResponseQueue<>();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnSocketDisconnectCallback mDisconnectCallback;
    private volatile Socket mSocket;
    private Writer mWriter;
    private int mToken;
    private volatile boolean mReleased;

    public void setResponseCallback(ResponseQueue.OnResponseCallback<SJCamResponse> callback) {
        mResponseQueue.setResponseCallback(callback);
    }

    public void setDisconnectCallback(OnSocketDisconnectCallback callback) {
        this.mDisconnectCallback = callback;
    }

    public void sendCommand(int msgId, SJCamResponseListener<SJCamResponse> listener) {
        sendCommand(AmbCommand.build().setMsgId(msgId), listener);
    }

    public void sendCommand(int msgId, String type, String param, SJCamResponseListener<SJCamResponse> listener) {
        sendCommand(AmbCommand.build().setMsgId(msgId).setType(type).setParam(param), listener);
    }

    /**
     * The listener (may be null: the reply then goes to the response callback) hears the reply,
     * or onResponseError when no connection can be made or it is lost before the reply.
     */
    public void sendCommand(final AmbCommand command, final SJCamResponseListener<SJCamResponse> listener) {
        if (mReleased) {
            return;
        }
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = mSocket;
                try {
                    mResponseQueue.waitFor(command.msgId, listener);
                    if (socket == null) {
                        socket = connect();
                    }
                    JSONObject request = new JSONObject();
                    request.put("msg_id", command.msgId);
                    request.put("token", mToken);
                    if (command.type != null) request.put("type", command.type);
                    if (command.param != null) request.put("param", command.param);
                    mWriter.write(request.toString());
                    mWriter.flush();
                } catch (Exception e) {
                    close(socket);
                    mResponseQueue.failAll();
                }
            }
        });
    }

    /**
     * Runs on the sender thread: connects, starts the session and starts reading.
     */
    private Socket connect() throws Exception {
        final Socket socket = new Socket();
        Writer writer;
        final Reader reader;
        try {
            socket.connect(new InetSocketAddress(AmbaCamera.CAMERA_HOST, PORT), CONNECT_TIMEOUT);
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            socket.setSoTimeout(CONNECT_TIMEOUT);
            writer.write("{\"msg_id\":257,\"token\":0}");
            writer.flush();
            SJCamResponse session;
            do {
                session = new SJCamResponse(readObject(reader));
            } while (session.getCmd() != 257);
            mToken = (Integer) session.getParam();
            socket.setSoTimeout(0);
        } catch (Exception e) {
            socket.close();
            throw e;
        }
        mWriter = writer;
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        mResponseQueue.onResponse(new SJCamResponse(readObject(reader)));
                    }
                } catch (IOException e) {
                    lost(socket);
                }
            }
        }).start();
        return socket;
    }

    private void lost(Socket socket) {
        close(socket);
        if (mReleased) {
            return;
        }
        mResponseQueue.failAll();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mDisconnectCallback != null) mDisconnectCallback.onSocketDisconnect();
            }
        });
    }

    private synchronized void close(Socket socket) {
        if (socket == null) return;
        if (mSocket == socket) mSocket = null;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads one JSON object from the stream, skipping anything before its opening brace.
     */
    private static String readObject(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean inString = false, escape = false;
        int c;
        while ((c = in.read()) != -1) {
            if (depth == 0 && c != '{') continue;
            sb.append((char) c);
            if (inString) {
                if (escape) escape = false;
                else if (c == '\\') escape = true;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return sb.toString();
            }
        }
        throw new EOFException();
    }

    public void release() {
        mReleased = true;
        mSender.shutdownNow();
        close(mSocket);
        mResponseQueue.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The device info reply to 11: model, fw_ver, and chip, which tells the chip ("A12..." is an
     * Amba12). Null when the text is no device info reply.
     */
    public AmbaDevModel parseDevModelForSourceData(String source) {
        try {
            JSONObject json = new JSONObject(source);
            if (json.optInt("msg_id") != 11 || !json.has("model")) return null;
            AmbaDevModel devModel = new AmbaDevModel();
            devModel.model = json.getString("model");
            devModel.fwVersion = json.optString("fw_ver");
            devModel.isAmba12 = json.optString("chip").regionMatches(true, 0, "A12", 0, 3);
            return devModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reply to 3: its param is a list of one-key objects, setting name to current value.
     * Null when it cannot be read.
     */
    public Map<String, String> parseParamsValue(String source) {
        try {
            JSONArray param = new JSONObject(source).getJSONArray("param");
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < param.length(); i++) {
                JSONObject item = param.getJSONObject(i);
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, item.getString(key));
                }
            }
            return values;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reply to 9: the setting's options. Null when it has none.
     */
    public List<String> parseOptions(String source) {
        try {
            JSONArray options = new JSONObject(source).getJSONArray("options");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < options.length(); i++) {
                list.add(options.getString(i));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
