// Stand-in for Google Cast's CastSession (see CastContext); only used as a type here.
package com.google.android.gms.cast.framework;

public class CastSession {
}
