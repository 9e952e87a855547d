/*
 * Sends every request of the app as a form POST to the server named by the api_url string and
 * unwraps the JSON answer. post builds the form from name/value pairs, writes it, reads the whole
 * body from the normal or the error stream depending on the status, and returns the answer's
 * "data" member. CheckinApi wraps one server path per method and turns that member into model
 * objects or strings. All of it is blocking network I/O on the calling thread, so the shown
 * callers run these methods on worker threads and hand the results back to the main thread.
 */
package com.zaldenex.sociax.api;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.android.Thinksns;
import com.zaldenex.sociax.t4.exception.ApiException;
import com.zaldenex.sociax.t4.model.ListData;
import com.zaldenex.sociax.t4.model.ModelMain;
import com.zaldenex.sociax.t4.model.ModelSubject;
import com.zaldenex.sociax.t4.model.SociaxItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the social network's API server, whose address is the string api_url.
 */
public class Api {

    /**
     * Sends name/value pairs as a form to path and returns the answer's "data". An HTTP error
     * becomes ApiException with the server's "msg".
     */
    static Object post(String path, String... params) throws ApiException {
        try {
            StringBuilder form = new StringBuilder();
            // Reads params as name/value pairs. A trailing name without a value is ignored and a
            // pair whose value is null is left out, so ("a", "1", "b", null, "c") gives "a=1&".
            // Only values are URL-encoded, and the last pair leaves a trailing '&'.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
                }
            }
            // path is appended to api_url as given, with no separator added; the app context is
            // only set once Thinksns.onCreate has run.
            URL url = new URL(Thinksns.getContext().getString(R.string.api_url) + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send the form as a POST body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Below 400 the normal stream is read; the error body is still parsed as JSON so its
            // "msg" can be used.
            boolean ok = conn.getResponseCode() < 400;
            InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            // A body that is not a JSON object, on success or error alike, ends as a JSONException
            // and so as ApiException.
            JSONObject result = new JSONObject(body.toString("UTF-8"));
            if (!ok) {
                throw new ApiException(result.optString("msg"));
            }
            // null when the answer has no "data"; each caller casts the value to the type its path
            // returns.
            return result.opt("data");
        } catch (IOException | JSONException e) {
            // Folding I/O and JSON failures into ApiException leaves callers one checked exception
            // to handle, carrying the cause's message.
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * One method per server path; each passes its arguments to post as name/value pairs and
     * converts the returned "data".
     */
    public static class CheckinApi {

        /**
         * Departments in the server's order, each as a ModelSubject of its hdepartment_id and
         * title; a missing field becomes an empty string.
         */
        public List<ModelSubject> hdepartments() throws ApiException {
            JSONArray data = (JSONArray) post("hdepartments");
            List<ModelSubject> list = new ArrayList<ModelSubject>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                list.add(new ModelSubject(item.optString("hdepartment_id"), item.optString("title")));
            }
            return list;
        }

        /**
         * One page of doctors of a department, "0" being all of them.
         */
        public ListData<SociaxItem> doctors(String hdepartment_id, int page, int count) throws ApiException {
            // page and count go to the server as decimal strings.
            JSONArray data = (JSONArray) post("doctors", "hdepartment_id", hdepartment_id,
                    "page", String.valueOf(page), "count", String.valueOf(count));
            ListData<SociaxItem> list = new ListData<SociaxItem>();
            for (int i = 0; i < data.length(); i++) {
                list.add(new ModelMain(data.optJSONObject(i)));
            }
            return list;
        }

        /**
         * A doctor by doctor_id, else by doctor_name, with the follow state and seven days of slots.
         */
        public ModelMain doctorInfo(String doctor_id, String doctor_name) throws ApiException {
            // Either argument may be null: post drops a null value from the form, so only the
            // other one is sent.
            return new ModelMain((JSONObject) post("doctor_info", "doctor_id", doctor_id, "doctor_name", doctor_name));
        }

        /**
         * Follows the user when follow is true, else unfollows it; returns the server's message.
         */
        public String changeFollow(int uid, boolean follow) throws ApiException {
            // The flag picks the server path, follow or unfollow; both take the same uid field.
            return (String) post(follow ? "follow" : "unfollow", "uid", String.valueOf(uid));
        }

        /**
         * Books a slot; returns the server's message.
         */
        public String orderDoctor(String week_time_id) throws ApiException {
            return (String) post("order", "week_time_id", week_time_id);
        }

        /**
         * The id of the one-to-one chat room with the user.
         */
        public String chatRoom(int uid) throws ApiException {
            return (String) post("chat_room", "uid", String.valueOf(uid));
        }

        /**
         * The room's messages, each with "uname" (who sent it) and "content".
         */
        public List<Map<String, String>> chatMessages(String room_id) throws ApiException {
            JSONArray data = (JSONArray) post("chat_messages", "room_id", room_id);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (int i = 0; i < data.length(); i++) {
                list.add(chatMessage(data.optJSONObject(i)));
            }
            return list;
        }

        /**
         * Posts a message to the room; returns it as the room now lists it.
         */
        public Map<String, String> sendMessage(String room_id, String content) throws ApiException {
            return chatMessage((JSONObject) post("chat_send", "room_id", room_id, "content", content));
        }

        /**
         * Copies only uname and content; a missing key becomes an empty string through optString.
         */
        private static Map<String, String> chatMessage(JSONObject item) {
            Map<String, String> message = new HashMap<String, String>();
            message.put("uname", item.optString("uname"));
            message.put("content", item.optString("content"));
            return message;
        }
    }
}
