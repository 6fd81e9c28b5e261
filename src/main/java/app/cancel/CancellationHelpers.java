package app.cancel;

import context.KeyedContext;

import java.util.concurrent.CancellationException;

abstract class CancellationHelpers {

    /**
     * Ends in the two-argument overload through CancellableKt, so both entry points reach the same
     * lookup.
     */
    public static void cancel(KeyedContext context, CancellationException cancellationException, int mask, Object obj) {

        // bit 0 of mask set means no exception was passed
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        CancellableKt.cancel(context, cancellationException);
    }

    public static final void cancel(KeyedContext context, CancellationException cancellationException) {
        // looks up the element stored under KEY; the result is not used
        context.get(CancellationKeys.KEY);
    }
}
