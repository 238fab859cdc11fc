/*
 * A Runnable with an extra exception() method; addTask accepts only this type.
 */
package com.vallavia.engine;

/**
 * 线程池可执行的接口
 *
 */
public interface ThreadPoolRunable extends Runnable {

    public void exception();

}
