// Stand-in for the publisher SDK (com.gd.sdk, served by no registry): only what the app calls.
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

public interface GamedreamerLoginListener {
    void onLogin(User user, Server server);
}
