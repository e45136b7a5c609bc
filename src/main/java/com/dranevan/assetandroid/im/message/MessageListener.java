package com.dranevan.assetandroid.im.message;

/**
 * Callers cast data according to type.
 */
public interface MessageListener {
    /**
     *
     * @param type 消息内文类型
     * @param data： 消息内容对象
     */
    void onReceive(int type, Object data);
}
