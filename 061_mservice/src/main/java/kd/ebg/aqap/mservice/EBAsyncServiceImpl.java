package kd.ebg.aqap.mservice;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;

/**
 * The asynchronous service that the platform calls for long business (payments, statements): the
 * request runs on the service's own threads and the caller gets the response JSON when it ends.
 */
public class EBAsyncServiceImpl {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(8, r -> {
        Thread thread = new Thread(r, "ebg-async");
        thread.setDaemon(true);
        return thread;
    });

    private final EBSyncServiceImpl syncService = new EBSyncServiceImpl();

    public CompletableFuture<String> invoke(String data) {
        // The caller's request context (tenant, trace) goes with the request to the worker thread.
        RequestContext context = RequestContext.get();
        return CompletableFuture.supplyAsync(() -> {
            RequestContext.set(context);
            return syncService.invoke(data);
        }, EXECUTOR);
    }
}
