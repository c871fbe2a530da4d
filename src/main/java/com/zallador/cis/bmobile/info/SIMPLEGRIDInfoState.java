package com.zallador.cis.bmobile.info;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.zallador.cis.server.serialization.ISerAdapterItem;

import java.io.Serializable;

/**
 * Serialized state of a SIMPLEGRIDInfo: paging (rowcount, topindex, size, pagesize, isPaging)
 * and the requested and current sort column and order.
 */
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)
public class SIMPLEGRIDInfoState implements ISerAdapterItem, Serializable {
	private static final long serialVersionUID = 1L;

	int rowcount;
	int topindex;
	int size;
	int pagesize;
	String sortcol;
	String sortorder;
	String currentSortcol;
	String currentSortorder;
	boolean isPaging;
}
