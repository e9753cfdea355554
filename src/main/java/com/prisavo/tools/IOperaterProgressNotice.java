package com.prisavo.tools;

/**
 * 类描述：操作过程通知回调接口, 回调方法同IOperaterResultNotice
 */
public interface IOperaterProgressNotice extends IOperaterResultNotice {
}
