// Stand-in for Google Cast's SessionManagerListener (see CastContext); only used as a type here.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
}
