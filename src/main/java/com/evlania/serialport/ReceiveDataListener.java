/*
 * Callback contract that hands each received block of bytes to the implementer.
 */
package com.evlania.serialport;

/**
 * 收到数据的回调函数
 */
public interface ReceiveDataListener {
    void receive(byte[] bytes);
}
