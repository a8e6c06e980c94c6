// Stand-in for the host class net.neoforged.neoforge.network.handling.IPayloadContext: what a payload handler gets; enqueued work runs on the client's next tick (standin.ClientWork).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
