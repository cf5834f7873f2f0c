// Stand-in for the server's client library (Client): sends requests to the in-memory Server and delivers
// its replies and updates on the client's own single thread, written from the app's callers.
package org.drinkless.td.libcore.telegram;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Client {
    public interface ResultHandler {
        void onResult(TdApi.TLObject object, int id);
    }

    final ResultHandler updatesHandler;
    final java.io.File filesDir;
    private final AtomicInteger lastId = new AtomicInteger();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Client");
        t.setDaemon(true);
        return t;
    });

    private Client(ResultHandler updatesHandler, String filesDir) {
        this.updatesHandler = updatesHandler;
        this.filesDir = new java.io.File(filesDir != null ? filesDir : System.getProperty("java.io.tmpdir"), "files");
    }

    /**
     * Makes a client connected to the in-memory server; updates go to updatesHandler with id 0.
     * Downloaded files are written under filesDir (the temp dir when null).
     */
    public static Client create(ResultHandler updatesHandler, String filesDir) {
        Client client = new Client(updatesHandler, filesDir);
        Server.connect(client);
        return client;
    }

    public void send(final TdApi.Function request, final ResultHandler handler) {
        final int id = lastId.incrementAndGet();
        thread.execute(() -> {
            TdApi.TLObject result = Server.handle(this, request);
            if (handler != null) {
                handler.onResult(result, id);
            }
        });
    }

    void post(final TdApi.TLObject update) {
        thread.execute(() -> {
            if (updatesHandler != null) {
                updatesHandler.onResult(update, 0);
            }
        });
    }

    void later(Runnable r, long millis) {
        thread.schedule(r, millis, TimeUnit.MILLISECONDS);
    }
}
