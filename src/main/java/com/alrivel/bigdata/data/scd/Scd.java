/*
 * Holds one SCD document as raw UTF-8 bytes plus a lazily parsed map from field tag to value.
 * Readers such as getField, getMetaMap and keySet call extract, which parses raw with ScdLoader
 * once and reuses the map until setContent installs new bytes. addField and removeField edit the
 * map and set dirty. getRaw, hashCode and toStringScd then rebuild raw with refresh, writing the
 * <DOCID> line first and the other fields in map order. The extracted and dirty flags together
 * keep raw and metaMap in step.
 */
package com.alrivel.bigdata.data.scd;

import com.alrivel.bigdata.exception.JQException;
import com.alrivel.bigdata.lang.CharsetExt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * SCD文档对象
 * 
 */
public class Scd implements Serializable
{

	private static final long serialVersionUID = -869297751375865394L;

	protected Map<String, String> metaMap;

	protected byte[] raw = null;
	/**
	 * True once metaMap reflects raw; setContent resets it so the next read reparses.
	 */
	protected boolean extracted = false;
	protected long offset;
	protected boolean dirty = false;  // metaMap changed, raw must be rebuilt
	/**
	 * Sorted names of fields added through addField, minus those removed through removeField.
	 */
	protected Set<String> textFieldList = new TreeSet<String>();

	protected static final char SW = '<';
	protected static final char EW = '>';
	public static final String METANAME_DOCID = "<DOCID>";

	public Scd()
	{
		;
	}

	public void setContent(String text) throws UnsupportedEncodingException
	{
		setContent(text.getBytes(CharsetExt.CHARSET_UTF_8));
	}

	public void setContent(byte[] raw)
	{
		this.raw = raw;
		// New bytes invalidate earlier parsing; metaMap is kept, emptied and refilled on the next
		// extract.
		this.extracted = false;
		this.dirty = false;
	}

	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	/**
	 * Creates metaMap on first use even when raw is null, so later map calls do not meet a null
	 * map. Loader errors are printed and leave the map empty, yet the document is still marked
	 * extracted.
	 */
	protected void extract() throws InvalidScdDocException
	{
		if (metaMap == null)
		{
			metaMap = new HashMap<String, String>();
		}

		if (raw == null || extracted)
		{
			return;
		}
		metaMap.clear();

		Map<Object, Object> map = null;

		try
		{
			map = ScdLoader.load(new ByteArrayInputStream(raw));
		}
		catch (ScdDocException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		if (map != null)
		{
			for (Map.Entry<Object, Object> e : map.entrySet())
			{
				Object key = e.getKey();
				Object value = e.getValue();
				if (key == null)
					continue;

				// List values are joined with newlines and null items become empty strings; e.g.
				// [a, null, b] gives "a\n\nb", and an empty list gives "".
				if (value instanceof List)
				{
					StringBuilder sb = null;
					for (Object o : (List) value)
					{
						if (sb != null)
						{
							sb.append('\n');
						}else
						{
							sb = new StringBuilder();
						}
						sb.append(o == null ? "" : o.toString());
					}
					metaMap.put(key.toString(), sb == null ? "" : sb.toString());
				}
				else
				{
					// 元数据key 字段值 value 都不能为null
					if(key != null && value != null)
					metaMap.put(key.toString(), value.toString());
				}
			}
		}
		dirty = false;
		extracted = true;
	}

	/*
	 * Priority Meta Fields
	 */

	private static final Set<String> PriorityMetaSet = new LinkedHashSet<String>();
	/**
	 * <DOCID> is the only priority field, so refresh writes it before every other field.
	 */
	static
	{
		PriorityMetaSet.add(Scd.METANAME_DOCID);
	}

	public static class InvalidScdDocException extends JQException
	{
		private static final long serialVersionUID = -6912524255241198608L;

		public InvalidScdDocException(String message)
		{
			super(message);
		}
	}

	/**
	 * getField yields null for an absent field, including when raw was never set, and that case is
	 * turned into InvalidScdDocException here.
	 */
	public String getDocId() throws InvalidScdDocException, ScdDocException
	{
		String docId = getField(Scd.METANAME_DOCID);
		if (docId != null)
		{
			return docId;
		}
		throw new InvalidScdDocException("No doc id found in this scd");
	}

	public String getField(String metaName) throws InvalidScdDocException
	{
		if (metaName == null)
		{
			throw new InvalidScdDocException("You get input type can not support !");
		}

		if (!extracted)
		{
			extract();
		}

		return metaMap.get(metaName);
	}

	/**
	 * Extracting first loads the fields already in raw, so the rebuilt raw keeps them alongside
	 * the new one.
	 */
	public void addField(String fname, String fvalue) throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		textFieldList.add(fname);
		metaMap.put(fname, fvalue);
		dirty = true;
	}

	public void removeField(String fname) throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		textFieldList.remove(fname);
		metaMap.remove(fname);
		dirty = true;
	}

	public int getLength()
	{
		return raw == null ? 0 : raw.length;
	}

	public Map<String, String> getMetaMap() throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		return metaMap;
	}

	public byte[] getRaw()
	{
		if (dirty)
		{
			refresh();
		}
		return raw;
	}

	public String toStringScd()
	{
		return new String(getRaw(), CharsetExt.CHARSET_UTF_8);
	}

	@Override
	public int hashCode()
	{
		// Rebuilds pending edits first so the hash covers the same bytes getRaw returns.
		if (dirty)
		{
			refresh();
		}
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(raw);
		return result;
	}

	/**
	 * Each line is the tag followed directly by its value, since keys keep their angle brackets;
	 * e.g. {<DOCID>=7, <title>=a} gives "<DOCID>7\n<title>a\n".
	 */
	public void refresh()
	{
		StringBuilder sb = new StringBuilder();

		for (String m : PriorityMetaSet)
		{
			String value = metaMap.get(m);
			if (value != null)
			{
				sb.append(m);
				sb.append(value);
				sb.append('\n');
			}
		}

		for (Map.Entry<String, String> e : metaMap.entrySet())
		{
			if (!PriorityMetaSet.contains(e.getKey()))
			{
				sb.append(e.getKey());
				sb.append(e.getValue());
				sb.append('\n');
			}
		}

		raw = sb.toString().getBytes(CharsetExt.CHARSET_UTF_8);
		dirty = false;
		// The map already matches the new bytes, so marking it extracted stops a later read from
		// reparsing them.
		extracted = true;
	}

	public Map<String, String> metaMap() throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		return metaMap;
	}

	public long getOffset()
	{
		return offset;
	}

	public Set<String> keySet() throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		return metaMap.keySet();
	}

	public Set<Map.Entry<String, String>> entrySet() throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		return metaMap.entrySet();
	}

	public boolean containsKey(Object key) throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		return metaMap.containsKey(key);
	}

	public boolean containsValue(Object value) throws InvalidScdDocException
	{
		if (!extracted)
		{
			extract();
		}
		return metaMap.containsValue(value);
	}

}
