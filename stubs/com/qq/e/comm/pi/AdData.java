// Stand-in for the GDT ad SDK's bound ad data (com.qq.e.comm.pi.AdData).
// Not the vendor's code: only the members the app calls. The stand-in SDK serves no native ads,
// so nothing implements it.
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
