/*
 * Update callback whose success and failure handlers both do nothing.
 */
package com.valvira.panqq.list;

import com.valvira.panqq.client.callback.updataCallBack;

class EmptyUpdateCallback implements updataCallBack{

	@Override
	public void onSuccess(int status,byte[] data){
		
	}
	@Override
	public void onFailure(int status,String errMsg){
		
	}
}
