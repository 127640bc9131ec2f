/*
 * Serializable description of one store or news column: id, name, type string and an icon resource
 * id.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 书城/资讯的一个栏目
 */
public class NewsCatalogData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String catalogId;
	public String catalogName;
	/** 栏目类型，"2" 为报刊 */
	public String catalogType;
	/** 栏目图标(资源id) */
	public int icon;
}
