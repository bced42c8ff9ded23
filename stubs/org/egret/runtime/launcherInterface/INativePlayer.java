// Stand-in for the Egret native runtime's launcher interface (not served by any registry):
// only the callback type that MainActivity hands to EgretNativeAndroid.setExternalInterface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
