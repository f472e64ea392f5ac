/*
 * Holds shared string constants for the server connection: a base address and a path fragment that
 * ends in a question mark, so query parameters can follow it.
 */
package com.elteto.llgx.utils;

import java.io.Serializable;

/**
 * 
 * @descrip 通信接口聚合类
 * 
 **/
public class UtilConnect implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String HTTP_PRE = "http://www.shop.example/";

	public static final String HTTP_MID = "mobile/index.php?";

}
