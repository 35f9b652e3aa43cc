// Stand-in for the Mobvista SDK's ad frame (never loaded here).
package com.mobvista.msdk.out;

public class Frame {
}
