/*
 * Loads Uri models whose scheme is http or https by taking the Uri's string form, wrapping it in a
 * StringUrl and passing it to a delegate loader. The factory gets that delegate from the registry
 * as the loader for StringUrl models that produce an InputStream.
 */
package app.loader;

import android.net.Uri;

import app.load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UriLoader implements ModelLoader {
    /**
     * The match is case-sensitive, so a scheme of "HTTP" is not supported; a Uri with no scheme
     * gives null, which contains reports as absent.
     */
    private static final Set<String> schemes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    private final ModelLoader delegate;

    public static class Factory implements ModelLoaderFactory {
        @Override
        public ModelLoader build(LoaderRegistry registry) {
            return new UriLoader(registry.buildLoader(StringUrl.class, InputStream.class));
        }
    }

    public UriLoader(ModelLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public ModelLoader.LoadData load(Object model, int width, int height, Options options) {
        // Callers must pass a Uri; any other model fails the cast. The same holds for handles.
        return loadUri((Uri) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return isSupportedUri((Uri) model);
    }

    public ModelLoader.LoadData loadUri(Uri uri, int width, int height, Options options) {
        return this.delegate.load(new StringUrl(uri.toString()), width, height, options);
    }

    public boolean isSupportedUri(Uri uri) {
        return schemes.contains(uri.getScheme());
    }
}
