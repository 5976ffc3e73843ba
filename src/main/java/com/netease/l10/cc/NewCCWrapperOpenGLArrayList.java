/*
 * Sends add, get, size and remove by index to a synchronized list, so each single call is atomic,
 * though a sequence of calls is not.
 */
package com.netease.l10.cc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewCCWrapperOpenGLArrayList<E> extends ArrayList<E> {
	private  List<E> dataList = Collections.synchronizedList(new ArrayList<E>());

	@Override
	public boolean add(E object)
	{
		return  dataList.add(object);
	}

	@Override
	public E get(int i)
	{
		return dataList.get(i);
	}

	@Override
	public int size()
	{
		return dataList.size();
	}


	@Override
	public E remove(int i)
	{

		return dataList.remove(i);
	}
}
