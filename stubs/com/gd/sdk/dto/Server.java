// Stand-in for the publisher SDK (com.gd.sdk, served by no registry): only what the app calls.
package com.gd.sdk.dto;

public class Server {
    private final String servercode;
    private final String servername;

    public Server(String servercode, String servername) {
        this.servercode = servercode;
        this.servername = servername;
    }

    public String getServercode() {
        return servercode;
    }

    public String getServername() {
        return servername;
    }
}
