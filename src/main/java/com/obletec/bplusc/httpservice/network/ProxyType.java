package com.obletec.bplusc.httpservice.network;

/**
 * 联网方式：移动数据直连、WIFI、经运营商 WAP 代理
 */
public enum ProxyType {
	MOBILE_NET, WIFI, MOBILE_WAP
}
