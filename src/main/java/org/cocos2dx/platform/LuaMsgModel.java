package org.cocos2dx.platform;

/**
 * A message from Lua as PlatformActivity hands it to its handler: the message id, the Lua callback
 * that answers it and the arguments.
 */
public class LuaMsgModel {
    public final int msgId;
    public final int callback;
    public final String args;

    public LuaMsgModel(int msgId, int callback, String args) {
        this.msgId = msgId;
        this.callback = callback;
        this.args = args;
    }
}
