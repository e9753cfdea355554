/*
 * Callback contract for reporting an operation's success, its failure, and that it has finished.
 */
package com.prisavo.tools;

/**
 * 类描述：综合操作结果通知回调接口
 * 
 */
public interface IOperaterResultNotice {
	/**
	 * 方法描述：onOperaterSuccess方法, 操作成功通知回调方法
	 * 
	 */
	public void onOperaterSuccess();

	/**
	 * 方法描述：onOperaterFailure方法, 操作失败通知回调方法
	 * 
	 */
	public void onOperaterFailure();

	public void onOperaterFinish();

}
