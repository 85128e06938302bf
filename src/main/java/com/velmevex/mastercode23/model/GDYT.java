/*
 * Turns a YouTube link into a direct stream URL in the background and gives the result to the
 * VideoView on the main thread. It extracts the video id, downloads the video-info query string
 * and takes the url parameter from the first entry of its stream map. If no id matches, a
 * parameter is missing or the download fails, the original link is played instead.
 */
package com.velmevex.mastercode23.model;

import android.os.AsyncTask;
import android.widget.VideoView;

import com.velmevex.mastercode23.GLOBAL;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the playable stream of a YouTube link and gives it to the VideoView.
 */
public class GDYT extends AsyncTask<String, Void, String> {
    /**
     * For example, watch?v=mastercode1 captures mastercode1.
     */
    static final Pattern VIDEO_ID = Pattern.compile("(?:watch\\?v=|youtu\\.be/|embed/)([\\w-]+)");
    VideoView video;

    public GDYT(VideoView video) {
        this.video = video;
    }

    @Override
    protected String doInBackground(String... urls) {
        Matcher id = VIDEO_ID.matcher(urls[0]);
        try {
            if (id.find()) {
                String info = new String(GLOBAL.download(GLOBAL.VIDEO_INFO_URL + id.group(1)), "UTF-8");
                String streams = param(info, "url_encoded_fmt_stream_map");
                String stream = streams == null ? null : param(streams.split(",")[0], "url");
                if (stream != null) return stream;
            }
        } catch (IOException e) {
            // no stream: the player gets the link and reports it
        }
        return urls[0];
    }

    static String param(String query, String key) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String stream) {
        video.setVideoPath(stream);
    }
}
