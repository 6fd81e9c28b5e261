package app.cancel;

import context.KeyedContext;

import java.util.concurrent.CancellationException;

public abstract class CancellableKt {

    /**
     * Forwards to CancellationHelpers, which drops the exception when bit 0 of mask is set. obj is
     * not used there.
     */
    public static void cancel(KeyedContext context, CancellationException cancellationException, int mask, Object obj) {
        CancellationHelpers.cancel(context, cancellationException, mask, obj);
    }

    public static final void cancel(KeyedContext context, CancellationException cancellationException) {
        CancellationHelpers.cancel(context, cancellationException);
    }
}
