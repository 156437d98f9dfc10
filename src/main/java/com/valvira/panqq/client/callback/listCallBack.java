package com.valvira.panqq.client.callback;

/**
 * List request outcome; success hands over the raw list data bytes for decoding.
 */
public interface listCallBack {

	 /** 
     * 失败回调 
     *  
     * @param errorScore 失败 code 
     * @param errorMsg 失败信息 
     */  
    public void onFailure(int errorScore, String errorMsg);  
  
    /** 
     * 成功回调 
     *  
     * @param scoreOne 成功code
     * @param data 返回的数据包data
     */  
    public void onSuccess(int scoreOne, byte[] data);  
	
    
}
