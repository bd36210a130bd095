// Stand-in for Vungle's SDK (not served by any registry): per-ad settings; the code passes none.
package com.vungle.warren;

public class AdConfig {
}
