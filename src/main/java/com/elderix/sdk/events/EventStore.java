/*
 * Keeps queued event strings in memory and in a file, so they survive a restart. add appends an
 * event, trims the oldest past the limit and rewrites the file. flush takes a snapshot of the
 * first batch under the lock and posts it without holding the lock, so add can go on meanwhile.
 * After a 2xx reply it removes that many events from the front and saves. Callers keep calling
 * flush while it returns true.
 */
package com.elderix.sdk.events;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event queue, kept in a file so events survive a restart. flush() posts up to BATCH events as
 * a JSON array to the "url" param (the other params go as headers) and drops them once the server
 * answers 2xx. At most `limit` events are kept; the oldest go first.
 */
public class EventStore {
    /**
     * The most events sent in one post.
     */
    static final int BATCH = 50;
    private final File file;
    private final int limit;
    private final List<String> events = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();

    public EventStore(File dir, int limit) {
        dir.mkdirs();
        this.file = new File(dir, "elderix_events.txt");
        // A limit of 0 or less becomes 1.
        this.limit = Math.max(1, limit);
        // With no file yet, FileNotFoundException is thrown and the queue starts empty.
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            // Each line of the file is one event.
            for (String line; (line = r.readLine()) != null; ) events.add(line);
        } catch (IOException ignored) {
            // no stored events yet
        }
    }

    public synchronized void setParams(Map<String, String> params) {
        this.params = params != null ? params : new HashMap<String, String>();
    }

    public synchronized void add(String event) throws IOException {
        // Newlines become spaces, so each event stays on one line: "{\n}" is stored as "{ }".
        events.add(event.replace('\n', ' '));
        while (events.size() > limit) events.remove(0);
        // The whole file is rewritten on every add.
        save();
    }

    /** Sends one batch; true when the batch was sent and more events wait. */
    public boolean flush() throws IOException {
        List<String> batch;
        String url;
        synchronized (this) {
            url = params.get("url");
            // Without a "url" param nothing is sent, and false is returned.
            if (url == null || events.isEmpty()) return false;
            // Copied because subList is only a view of the list that add keeps changing.
            batch = new ArrayList<>(events.subList(0, Math.min(BATCH, events.size())));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Every param except "url" is sent as a request header.
                if (!p.getKey().equals("url")) c.setRequestProperty(p.getKey(), p.getValue());
            }
            try (OutputStream out = c.getOutputStream()) {
                // Events are joined as they are, so each must be JSON text: "{a}" and "{b}" give
                // "[{a},{b}]".
                out.write(("[" + String.join(",", batch) + "]").getBytes("UTF-8"));
            }
            // A non-2xx reply or a thrown IOException leaves the events queued for the next flush.
            if (c.getResponseCode() / 100 != 2) return false;
        } finally {
            c.disconnect();
        }
        synchronized (this) {
            // Math.min keeps the range valid if the list got shorter while the post was in flight.
            events.subList(0, Math.min(batch.size(), events.size())).clear();
            save();
            // True tells the caller more events wait, so it can call flush again.
            return !events.isEmpty();
        }
    }

    /**
     * Both callers hold the lock, so the list cannot change while it is written out.
     */
    private void save() throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            for (String e : events) w.write(e + "\n");
        }
    }
}
