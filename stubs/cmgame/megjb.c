/* Stands in for libmegjb.so, the native part of the China Mobile game billing SDK.
 * Empty: it only lets System.loadLibrary("megjb") succeed. */
