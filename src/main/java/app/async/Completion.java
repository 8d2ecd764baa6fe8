package app.async;

import java.util.concurrent.CompletableFuture;

/** Completes once: complete(value) after the first has no effect and answers false. */
public final class Completion extends CompletableFuture<Object> {}
