/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 报刊目录数据
 */
public class PaperCatalogData implements Serializable {
	private static final long serialVersionUID = 1L;
}
