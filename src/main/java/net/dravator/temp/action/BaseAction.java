/*
 * Runs account requests off the main thread: post turns name/value pairs into a form body, an
 * AsyncTask sends it as a UTF-8 POST to server_url plus a path, and the JSON reply becomes a
 * StatusModel kept in data. The listener hears onPreExecute before sending and onPostExecute once
 * data holds the reply, or null after any failure.
 */
package net.dravator.temp.action;

import android.content.Context;
import android.os.AsyncTask;

import net.dravator.d0264.R;
import net.dravator.temp.bean.StatusModel;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Sends each request to the account server as a form-encoded POST in an AsyncTask, and keeps the reply.
 */
public class BaseAction {

    public interface TaskListener {
        void onPreExecute();

        void onPostExecute();
    }

    protected final Context context;
    private TaskListener taskListener;
    private StatusModel data;

    public BaseAction(Context context) {
        this.context = context;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /** The last reply, or null when the request failed. */
    public StatusModel getData() {
        return data;
    }

    /** Posts to the server's path the parameters given as name, value, name, value... */
    protected void post(final String path, final String... params) {
        new AsyncTask<Void, Void, StatusModel>() {

            @Override
            protected void onPreExecute() {
                // The listener is called unchecked, so setTaskListener must run before the first
                // post.
                taskListener.onPreExecute();
            }

            @Override
            protected StatusModel doInBackground(Void... voids) {
                try {
                    return request(context.getString(R.string.server_url) + path, params);
                } catch (Exception e) {
                    // Any failure, such as no connection, an HTTP error status or a reply without
                    // status or data, becomes a null reply.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(StatusModel result) {
                // Stored before the listener runs, so getData inside onPostExecute returns this
                // request's reply.
                data = result;
                taskListener.onPostExecute();
            }
        }.execute();
    }

    private static StatusModel request(String url, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Params must come in pairs and only values are URL-encoded: ("phone", "13800000006",
        // "password", "newSecret") gives phone=13800000006&password=newSecret; an odd count throws
        // and ends as null.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body throws and ends as
            // null.
            JSONObject json = new JSONObject(in.useDelimiter("\\A").next());
            return new StatusModel(json.getInt("status"), json.getString("data"));
        }
    }
}
