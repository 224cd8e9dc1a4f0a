// Small working replacement for the NoHttp library (com.yanzhenjie.nohttp): a request queue. Its
// worker threads take the waiting requests by priority, then in the order they were added,
// perform each with HttpURLConnection and call the listener on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class RequestQueue {
    private final PriorityBlockingQueue<Task<?>> waiting = new PriorityBlockingQueue<>();
    private final AtomicLong added = new AtomicLong();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threads) {
        for (int i = 0; i < threads; i++) {
            Thread worker = new Thread(this::serve, "nohttp-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** Queues the request; the listener may be null. */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        waiting.add(new Task<>(what, request, listener, added.incrementAndGet()));
    }

    private void serve() {
        while (true) {
            try {
                waiting.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private class Task<T> implements Comparable<Task<?>> {
        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        final long order;

        Task(int what, Request<T> request, OnResponseListener<T> listener, long order) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.order = order;
        }

        @Override
        public int compareTo(Task<?> other) {
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        void run() {
            deliver(() -> listener.onStart(what));
            Response<T> response;
            boolean arrived;
            try {
                response = perform();
                arrived = true;
            } catch (IOException e) {
                response = new Response<>(0, null);
                arrived = false;
            }
            final Response<T> result = response;
            final boolean succeeded = arrived;
            deliver(() -> {
                if (succeeded) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        }

        private Response<T> perform() throws IOException {
            String params = request.encodedParams();
            String url = request.url();
            if (request.method == RequestMethod.GET && !params.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(request.method.name());
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.method == RequestMethod.POST) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new Response<>(code, request.parse(readAll(in)));
            } finally {
                connection.disconnect();
            }
        }

        private void deliver(Runnable call) {
            if (listener != null) {
                mainHandler.post(call);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream body = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = body.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }
}
