/*
 * Declares a context element type whose single shared Key instance, KEY, identifies it in a
 * KeyedContext.
 */
package app.cancel;

import context.KeyedContext;

public interface CancellationKeys extends KeyedContext.Element {

    Key KEY = Key.INSTANCE;

    final class Key implements KeyedContext.Key {

        static final Key INSTANCE = new Key();

        private Key() {
        }
    }
}
