// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): geometry base class; only the members this app calls.
package com.esri.core.geometry;

public abstract class Geometry {
}
