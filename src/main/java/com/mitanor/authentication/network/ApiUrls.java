package com.mitanor.authentication.network;

/**
 * Every endpoint is built by appending a path to BASE_URL, so changing the host moves all requests
 * at once. The JVM system property authentication.base_url, where set, takes the place of the host.
 */
public interface ApiUrls {

    public final static String BASE_URL=System.getProperty("authentication.base_url", "https://app2.service.example/");

    /**
     * 获取节假日配置
     */
    public final static  String CONFIG_HOLIDAY_URL=BASE_URL+"config_holiday?ver=1.1";

    /**
     * 未实名用户
     */
    public final static  String USER_NO_REAL_NAME_URL=BASE_URL+"user_no_real_name";

    /**
     * 获取国家
     */
    public final static  String COUNTRY_URL=BASE_URL+"get_country";

}
