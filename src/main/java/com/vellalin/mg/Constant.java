package com.vellalin.mg;

/** 
 * 常用常量
 * @description: 360 登录、支付回调，应用服务器接口 
 */
public class Constant {

    /**
     * 获取登录的token
     */
    public static final String APP_SERVER_URL_GET_TOKEN = "/qihu/game/new/login.action";

    /**
     * 获取360支付的订单号接口
     */
    public static final String APP_SERVER_URL_PAY_INFO = "/qiHuPay/qiHuPayOrder.action";

    /**
     * 获取服务器id的接口
     */
    public static final String APP_SERVER_SCP_INFO = "/qihu/game/new/fetchServerId.action";

    /**
     * 非固定金额支付时使用的金额
     */
    public static final String NOT_FIXED_PAY_MONEY_AMOUNT = "0";
    
    /***
     * 360登录取消
     */
    public static final String QH_LOGIN_BACK_CANNEL="-1";
    
    /***
     * 360登陆成功
     */
    public static final String QH_LOGIN_BACK_OK="0";
    
    /***
     * 360支付失败
     */
    public static final int QH_PAY_BACK_FALSE=1;
    
    /***
     * 360支付成功
     */
    public static final int QH_PAY_BACK_OK=0;
    
    /***
     * 360正在支付
     */
    public static final int QH_PAY_BACK_PAYING=-2;
    
    /***
     * 360支付取消
     */
    public static final int QH_PAY_BACK_CANNEL=-1;
}
