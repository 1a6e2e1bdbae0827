/*
 * Persists single objects with Java serialization in the app's private files, keyed by file name.
 * It uses a context set through initialize. Reads and writes both wrap the file stream in
 * buffering and object streams, log each failure instead of throwing, and close the outermost
 * opened stream at the end. Before initialize, or once the context has been collected, reads
 * return null and writes do nothing.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.ICacheService;

/**
 * The content cache service.
 */
public class FileCacheService implements ICacheService {

    /**
     * Held weakly so the cache does not keep a context alive. Both read and write check it for
     * null on every call.
     */
    private WeakReference contextRef = new WeakReference(null);

    @Override
    public void initialize(Context ctx) {
        this.contextRef = new WeakReference(ctx);
    }

    @Override
    public <T extends Object> T readObject(String fileName, String objectName, Class<T> clazz) {
        // The outermost stream opened so far; closing it closes the ones beneath.
        Closeable stream = null;

        // Null here covers both a missing initialize call and a collected context.
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return null;
        } else {
            T object = null;
            try {
                FileInputStream fileStream = context.openFileInput(fileName);
                // Each wrapper is tracked as soon as it exists, so a failure in a later
                // constructor still closes the stream opened before it.
                stream = fileStream;
                BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
                stream = bufferedStream;
                // The constructor reads the serialization header, so an empty or foreign file
                // fails here and lands in the outer catch.
                ObjectInputStream objectStream = new ObjectInputStream(bufferedStream);
                stream = objectStream;
                try {
                    // If the stored object has another type, clazz.cast throws ClassCastException.
                    // The object then stays null and the method returns null.
                    object = clazz.cast(objectStream.readObject());
                    AdsLog.iTag("CacheService", "read %s: %s", new Object[]{objectName, object});
                } catch (ClassNotFoundException e) {
                    AdsLog.eTag("CacheService", "failed to find %s class (%s)", new Object[]{objectName, e.getMessage()});
                } catch (ClassCastException e) {
                    AdsLog.eTag("CacheService", "failed to cast %s object (%s)", new Object[]{objectName, e.getMessage()});
                } catch (Exception e) {
                    AdsLog.eTag("CacheService", "failed to read %s object (%s)", new Object[]{objectName, e.getMessage()});
                }
            } catch (FileNotFoundException e) {
                // A file that was never written yields null after this log.
                AdsLog.eTag("CacheService", "%s file not found", new Object[]{objectName});
            } catch (Exception e) {
                AdsLog.eTag("CacheService", "failed to open %s file for reading (%s)", new Object[]{objectName, e});
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    AdsLog.eTag("CacheService", "failed to close %s file for reading (%s)", new Object[]{objectName, e});
                }
            }

            return object;
        }
    }

    @Override
    public <T extends Object> void writeObject(String fileName, String objectName, T object) {
        // The outermost stream opened so far; closing it closes the ones beneath.
        OutputStream stream = null;

        Context context = (Context) this.contextRef.get();
        if (context != null) {
            try {
                // MODE_PRIVATE: the file is overwritten, so old content is gone as soon
                // as it is opened.
                stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                stream = new BufferedOutputStream(stream);
                // The constructor writes the serialization header into the truncated file before
                // any object is written.
                ObjectOutputStream objectStream = new ObjectOutputStream(stream);
                stream = objectStream;
                try {
                    objectStream.writeObject(object);
                    AdsLog.iTag("CacheService", "write %s: %s", new Object[]{objectName, object});
                } catch (NotSerializableException e) {
                    AdsLog.eTag("CacheService", "failed to serialize %s", new Object[]{objectName});
                }
            } catch (Exception e) {
                AdsLog.eTag("CacheService", "failed to open %s for writing (%s)", new Object[]{objectName, e});
            }

            if (stream != null) {
                try {
                    // Closing also flushes the buffer, so the bytes reach the file only at this
                    // step.
                    stream.close();
                } catch (Exception e) {
                    AdsLog.eTag("CacheService", "failed to close %s file for writing (%s)", new Object[]{objectName, e});
                }
            }
        }

    }
}
