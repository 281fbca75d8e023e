/*
 * Serializable wrapper for SonListDO entries grouped as a list of lists.
 */
package com.nornezo.xinjiang.model;

import java.io.Serializable;
import java.util.List;

public class SonObjectListDO implements Serializable {

	public List<List<SonListDO>> datas;

}
