package app.tables;

import java.util.HashMap;

public class RequestWorker extends Thread implements ProgressListener, PathListener
{
    private String tag;
    private ConnectionPool connectionPool;
    private HandlerWrapper resultSink;
    private BaseTask listener;
    private HttpClient progressListener;
    public static int stateLimit;
    public static int stateFlag;
    public static int stateStep;
    public static int stateModulus;
    
    static {
        RequestWorker.stateLimit = 28;
        RequestWorker.stateFlag = 0;
        RequestWorker.stateStep = 1;
        RequestWorker.stateModulus = 2;
    }
    
    public RequestWorker(final ConnectionPool connectionPool, final HandlerWrapper resultSink, final BaseTask baseTask) {
        this.tag = StringCipher.decode("", '\u0080', '\u0005');
        this.connectionPool = connectionPool;
        this.resultSink = resultSink;
        this.listener = baseTask;
    }
    
    @Override
    public void run() {
        if (this.connectionPool != null) {
            String errorText = null;
            int errorCode = -1;
            HashMap extras = null;
            boolean fetched = false;
            try {
                if (this.listener != null) {
                    this.listener.init(100, null, -1, null);
                    this.resultSink.post(this.listener);
                }
                this.connectionPool.execute();
                if ((RequestWorker.stateLimit + RequestWorker.stateStep) * RequestWorker.stateLimit % RequestWorker.stateModulus != RequestWorker.stateFlag) {
                    RequestWorker.stateLimit = constTwentyFour();
                    RequestWorker.stateFlag = constTwentyFour();
                }
                if (this.listener != null) {
                    final BaseTask copy = this.listener.createCopy();
                    copy.init(200, null, -1, null);
                    this.resultSink.post(copy);
                }
                final Object[] fetch = ConnectionPool.readResult(this.connectionPool);
                errorText = (String)fetch[0];
                extras = (HashMap)fetch[1];
                fetched = true;
            }
            catch (CodedException ex) {
                errorText = ex.getErrorText();
                errorCode = ex.getCode();
                extras = ex.getExtras();
            }
            finally {
                if (this.listener != null) {
                    final BaseTask copy2 = this.listener.createCopy();
                    if (this.connectionPool.isCancelled()) {
                        copy2.init(300, null, -1, null);
                    }
                    else {
                        copy2.init(fetched ? 400 : 500, errorText, errorCode, extras);
                    }
                    this.resultSink.post(copy2);
                }
                this.connectionPool.close();
                if (RequestWorker.stateLimit * (RequestWorker.stateLimit + RequestWorker.stateStep) % RequestWorker.stateModulus != 0) {
                    RequestWorker.stateLimit = 64;
                    RequestWorker.stateFlag = 31;
                }
                this.connectionPool = null;
            }
        }
    }
    
    public static int constTwentyFour() {
        return 24;
    }
    
    public void register(final HttpClient progressListener) {
        this.progressListener = progressListener;
        try {
            // a negative size always throws, so the handler below always runs
            final int[] array = new int[-1];
            return;
        }
        catch (Exception ex) {
            RequestWorker.stateLimit = constTwentyFour();
            return;
        }
    }
    
    public void unregister() {
        final ConnectionPool connectionPool = this.connectionPool;
        if (connectionPool != null) {
            if (RequestWorker.stateLimit * (RequestWorker.stateLimit + RequestWorker.stateStep) % RequestWorker.stateModulus != 0) {
                RequestWorker.stateLimit = constTwentyFour();
                RequestWorker.stateFlag = 74;
            }
            connectionPool.flush();
        }
    }
    
    public void onProgress(final int n) {
        while ((3 + 3 * 3) % 2 + 1 != 0) {
            if ((RequestWorker.stateLimit + RequestWorker.stateStep) * RequestWorker.stateLimit % RequestWorker.stateModulus != RequestWorker.stateFlag) {
                RequestWorker.stateLimit = 75;
                RequestWorker.stateFlag = constTwentyFour();
            }
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                return;
            }
        }
    }
    
    public void onComplete() {
        this.unregister();
        try {
            // a negative size always throws, so the handler below always runs
            final int[] array = new int[-1];
        }
        catch (Exception ex) {
            RequestWorker.stateLimit = constTwentyFour();
        }
    }
}
