package app.tables;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpFetcher implements HostDelegate {
    private static int timeoutMillis = 1000;
    private HostDelegate.ResponseHandler responseHandler;
    private HostDelegate.StatusListener statusListener;
    private FetchWorker worker;
    private Hashtable requestParams;
    private int retryCount;

    public boolean isRunning() {
        this.worker = new HttpFetcher.FetchWorker();
        boolean appliedParams = this.worker.applyParams(this.requestParams, this.responseHandler, this.statusListener);
        if (appliedParams) {
            this.worker.start();
            return true;
        } else {
            return false;
        }
    }

    public boolean isPaused() {
        if (this.worker == null) {
            return false;
        } else {
            this.worker.cancel();
            return true;
        }
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void registerCallbacks(Hashtable parameterOverrides, int maxAttempts, HostDelegate.ResponseHandler successCallback, HostDelegate.StatusListener errorCallback) {
        this.retryCount = maxAttempts;
        this.responseHandler = successCallback;
        this.statusListener = errorCallback;
        this.requestParams = parameterOverrides;
    }

    @Override
    public void attachCallbacks(ResponseHandler handler, StatusListener listener) {
        this.responseHandler = handler;
        this.statusListener = listener;
        if (this.worker != null) {
            this.worker.setHandlers(handler, listener);
        }
    }

    @Override
    public void onProgress(int perCent) {
        // Progress updates are ignored.
    }

    public void onComplete() {
        FetchWorker current = this.worker;
        if (current != null) {
            this.worker.cancel();
        }
        if (this.responseHandler != null) {
            this.responseHandler.onResponse(1011, TextDecoder.decodeWithKey("", '\u00a2', 'f', '\u0003'), -1);
        }
    }

    public static int readRetryCount(HttpFetcher owner) {
        return owner.retryCount;
    }

    private class FetchWorker extends Thread {
        private volatile boolean running = true;
        private String presetValue = TextDecoder.decode("", '\u00aa', '\u0002');
        public HostCallbacks connection;
        private String url;
        private int resultCode = 0;
        private Hashtable headers;
        private Hashtable formParams;
        private String body = "";
        private HostDelegate.ResponseHandler successHandler;
        private HostDelegate.StatusListener errorListener;

        private FetchWorker() {
        }

        public void cancel() {
            this.running = false;
        }

        public synchronized void setHandlers(HostDelegate.ResponseHandler handler, HostDelegate.StatusListener listener) {
            this.successHandler = handler;
            this.errorListener = listener;
        }

        public boolean applyParams(Hashtable launchParams, HostDelegate.ResponseHandler success, HostDelegate.StatusListener failure) {
            Object urlValue = launchParams.get(TextDecoder.decode("", '\u00a9', '\u0004'));
            if (urlValue == null || urlValue == LuaNil.nil) {
                return false;
            }

            this.url = (String) urlValue;

            Object bodyValue = launchParams.get(TextDecoder.decode("", '\u00bf', '\u0004'));
            if (bodyValue != null && bodyValue != LuaNil.nil) {
                Hashtable objectMap = ((LuaTable) bodyValue).map;
                if (objectMap != null && objectMap.size() > 0) {
                    Enumeration nameValue = objectMap.keys();
                    this.body = "";

                    // Join every key/value pair into the request body, separated between entries.
                    while (true) {
                        String key = (String) nameValue.nextElement();
                        String value = (String) objectMap.get(key);
                        StringBuilder funcDesc = (new StringBuilder()).append(this.body);
                        this.body = funcDesc.append(key).append(TextDecoder.decode("", '\'', '\u0003')).append(value).toString();
                        if (!nameValue.hasMoreElements()) {
                            break;
                        }

                        this.body = (new StringBuilder()).append(this.body).append(TextDecoder.decodeWithKey("", '\u00aa', '\u00cb', '\0')).toString();
                    }
                }
            }

            Object headerValue = launchParams.get(TextDecoder.decode("", 'r', '\u0005'));
            if (headerValue != null && headerValue != LuaNil.nil) {
                this.headers = ((LuaTable) headerValue).map;
            }

            headerValue = launchParams.get(TextDecoder.decode("", '\u0091', '\u0005'));
            if (headerValue != null && headerValue != LuaNil.nil) {
                this.formParams = ((LuaTable) headerValue).map;
            }

            Object methodObject = launchParams.get(TextDecoder.decode("", '\u00e5', '\u0003'));
            if (methodObject != null && methodObject != LuaNil.nil) {
                String methodValue = (String) methodObject;
                if (methodValue.equalsIgnoreCase(TextDecoder.decodeWithKey("", 'c', '\u0089', '\u0002'))) {
                    this.resultCode = 1;
                }
            }

            this.successHandler = success;
            this.errorListener = failure;
            return true;
        }

        @Override
        public void run() {
            this.createConnection();

            InputStream stream = null;
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;

            try {
                this.connection.setPriority(this.resultCode);
                this.connection.clearCache();
                if (this.connection.isReady()) {
                    stream = this.connection.openStream();
                    if (stream != null) {
                        reader = new InputStreamReader(stream, TextDecoder.decode("", '\u00c2', '\0'));
                        bufferedReader = new BufferedReader(reader);
                        System.currentTimeMillis();

                        String line;
                        while (this.running && (line = bufferedReader.readLine()) != null) {
                            if (this.errorListener != null) {
                                this.errorListener.onUpdate(0,
                                        HttpFetcher.readRetryCount(HttpFetcher.this) == 1 ? ResponseTransform.transform(line) : line);
                            }
                        }
                    } else if (this.successHandler != null) {
                        this.successHandler.onResponse(1015, this.connection.describe(), this.connection.countEntries());
                    }
                } else if (this.successHandler != null) {
                    this.successHandler.onResponse(1012, this.connection.describe(), this.connection.countEntries());
                }
            } catch (IOException ioError) {
                if (this.successHandler != null) {
                    this.successHandler.onResponse(1002, ioError.getMessage(), this.connection.countEntries());
                }
            } finally {
                this.connection.flush();
                this.running = false;

                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }

                    if (reader != null) {
                        reader.close();
                    }

                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        private void createConnection() {
            boolean useConnectionPool = BuildFlags.useConnectionPool;
            if (useConnectionPool) {
                this.connection = new ConnectionPool(this.url);
            } else {
                this.connection = new HttpConnection(this.url);
            }

            if (this.headers != null) {
                int size = this.headers.size();
                if (size > 0) {
                    Enumeration headerKeys = this.headers.keys();
                    while (headerKeys.hasMoreElements()) {
                        String key = (String) headerKeys.nextElement();
                        String value = (String) this.headers.get(key);
                        this.connection.putString(key, value);
                    }
                }
            }

            this.connection.putString(TextDecoder.decodeWithKey("", '\u00f4', '\u00b1', '\u0001'), this.body);

            if (this.formParams != null && this.formParams.size() > 0) {
                Enumeration formKeys = this.formParams.keys();
                while (formKeys.hasMoreElements()) {
                    String key = (String) formKeys.nextElement();
                    String value = (String) this.formParams.get(key);
                    this.connection.putValue(key, value);
                }
            }
        }
    }
}
