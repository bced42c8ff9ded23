// Stand-in for the Egret native runtime (an engine served by no registry). It renders nothing:
// it keeps the game url it was asked to start, an empty root view, the interfaces that the app
// sets, and what the app sends to the game, so that the app's code runs and a run can read it.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean useCutout;
        public boolean immersiveMode;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** The url of the running game; null when none runs. */
    public String url;
    public boolean paused;
    /** What callExternalInterface sent, by interface name, oldest first. */
    public final Map<String, List<String>> sent = new HashMap<>();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Context context;
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        rootLayout = new FrameLayout(context);
    }

    /**
     * Always true here, whereas the Egret runtime checks the device's OpenGL ES support.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public String getRuntimeVersion() {
        return "stand-in";
    }

    /** Starts the game at url in a new root view; false when url is not an http(s) address. */
    public boolean initialize(String url) {
        rootLayout = new FrameLayout(context);
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    /** Stops the game and takes its root view out of the screen. */
    public void exitGame() {
        url = null;
        if (rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /**
     * Only records the message, whereas the Egret runtime hands it to the game's script.
     */
    public void callExternalInterface(String name, String message) {
        sent.computeIfAbsent(name, key -> new ArrayList<>()).add(message);
    }

    /** The game's side: calls the interface that the app set under name. */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }
}
