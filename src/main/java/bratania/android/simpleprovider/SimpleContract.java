/*
 * Builds the content URIs that SimpleProvider routes on. The authority comes from the manifest
 * entry of the provider class, the path segment is the table class's simple name, and an item URI
 * adds the row id as a second segment.
 */
package bratania.android.simpleprovider;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

/**
 * Builds the URIs of the tables of a {@link SimpleProvider}.
 */
public final class SimpleContract {

    private SimpleContract() {
    }

    /**
     * @return {@code content://<authority>/<table>}.
     */
    public static Uri getContentUri(Context context, Class<? extends SimpleProvider> providerClass,
                                    Class<?> tableClass) {
        return new Uri.Builder().scheme("content")
                .authority(SimpleProvider.getAuthorities(context, providerClass))
                .appendPath(tableClass.getSimpleName()).build();
    }

    /**
     * @return {@code content://<authority>/<table>/<id>}.
     */
    public static Uri getContentItemUri(Context context,
                                        Class<? extends SimpleProvider> providerClass,
                                        Class<?> tableClass, long id) {
        return ContentUris.withAppendedId(getContentUri(context, providerClass, tableClass), id);
    }
}
