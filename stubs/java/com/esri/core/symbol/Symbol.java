// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): symbol marker interface.
package com.esri.core.symbol;

public interface Symbol {
}
