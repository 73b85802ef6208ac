/*
 * Creates ad adapters by reflection from the class name a LineItem carries. createAdapter resolves
 * the class through loadAdapterClass, which caches successfully loaded classes by name, then
 * invokes that class's public (Context, ILineItem) constructor and casts the result to AdAdapter.
 * Every failure along the way is printed and turned into a null return.
 */
package com.tornerel.ads.core.internal.factory;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class AdapterFactory {

    /**
     * Shared across all callers; it is only read and written inside loadAdapterClass, which only
     * synchronized createAdapter calls, so access is serialized by the class lock.
     */
    private static HashMap<String, Class<?>> classCache = new HashMap<>();

    /**
     * The class must expose a public constructor taking exactly (Context, ILineItem), since
     * getConstructor only finds public ones; a missing constructor, a throwing constructor or a
     * class that is not an AdAdapter all end in a null return.
     */
    public synchronized static AdAdapter createAdapter(Context context, LineItem lineItem) {
        Class cls = loadAdapterClass(lineItem.getClassName());
        if (cls != null) {
            try {
                Constructor<?> ctor = cls.getConstructor(Context.class, ILineItem.class);
                return (AdAdapter) ctor.newInstance(context, lineItem);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only successful lookups are cached, so a class that fails to load is looked up again on
     * every call.
     */
    private static Class<?> loadAdapterClass(String className) {
        Class cls = classCache.get(className);
        if (cls == null) {
            try {
                cls = Class.forName(className);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            if (cls != null) {
                classCache.put(className, cls);
            }
        }
        return cls;
    }
}
