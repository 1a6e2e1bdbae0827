/*
 * Declares the file-backed object cache: initialize it with a context, then read and write objects
 * keyed by a file name and an object name.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import org.tellevo.ads.common.module.spi.IService;

/**
 * Stores objects in the app's files.
 */
public interface ICacheService extends IService {

    void initialize(Context context);

    <T extends Object> T readObject(String fileName, String objectName, Class<T> clazz);

    <T extends Object> void writeObject(String fileName, String objectName, T object);
}
