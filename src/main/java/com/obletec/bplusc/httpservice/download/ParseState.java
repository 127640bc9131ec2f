/*
 * Names the three stages a multipart response parser moves through: boundary line, headers, then
 * data.
 */
package com.obletec.bplusc.httpservice.download;

/**
 * 多部分应答的解析状态：找分隔行、读头、读数据
 */
enum ParseState {
	PARSE_BOUNDARY, PARSE_HEADS, PARSE_DATA
}
