/*
 * A single callback method taking no arguments and returning nothing.
 */
package com.prisavo.tools;

/**
 * 类描述：操作结束通知回调接口
 */
public interface IOperaterFinishedNotice {
	public void onOperaterFinish();
}
