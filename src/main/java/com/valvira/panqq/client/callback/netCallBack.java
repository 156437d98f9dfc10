package com.valvira.panqq.client.callback;

/**
 * Reports an outcome with text on success. onError is a channel separate from onFailure, and both
 * carry a code and message.
 */
public interface netCallBack {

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
     * @param scoreTwo 成功信息
     */  
    public void onSuccess(int scoreOne, String scoreTwo);  
    
      
    /** 
     * 错误回调 
     *  
     * @param errorScore 错误 code 
     * @param errorMsg 错误信息 
     */  
    public void onError(int errorScore, String errorMsg);  
    
    
}
