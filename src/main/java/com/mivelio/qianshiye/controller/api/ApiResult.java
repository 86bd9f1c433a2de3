package com.mivelio.qianshiye.controller.api;

/**
 * Callback set for one request; onFinish follows every outcome.
 */
public interface ApiResult {

	/**
	 * 参数result值为返回的数据
	 * 
	 * @param result
	 */
	public void onSuccess(String ret, String result);

	public void onFail(String ret, String result);

	public void onError(String error);

	public void onFinish();
}
