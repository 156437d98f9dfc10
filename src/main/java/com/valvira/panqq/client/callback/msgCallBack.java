package com.valvira.panqq.client.callback;

/**
 * Reports transfer progress and the outcome. Failure and error are separate channels, and success
 * returns an untyped object.
 */
public interface msgCallBack  {

	   /** 
     * 失败回调 
     *  
     * @param errorScore 失败 code 
     * @param errorMsg 失败信息 
     */  
    public void onFailure(int errorScore, String errorMsg);  
  
    
    /** 
     * 错误回调 
     *  
     * @param errorScore 错误 code 
     * @param errorMsg 错误信息 
     */  
    public void onError(int errorScore, String errorMsg);  
    
    
    /**
     * 成功回调
     * 
     * @param socre 成功code
     * @param del 返回的数据
     */
    public void onSuccess(int socre, Object del);
    

    /**
     * 传输进度
     * @param socre 进度code
     * @param errorMsg 进度信息
     */
    public void onProgress(int socre, String errorMsg);
}
