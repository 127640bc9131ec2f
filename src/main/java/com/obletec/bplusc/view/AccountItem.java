/*
 * Plain data holder with two public fields and no behaviour.
 */
package com.obletec.bplusc.view;

/**
 * 鉴权应答中的一个账户及其角色路径
 */
public class AccountItem {
	public String account;
	public String path;
}
