/*
 * Holds a vaar line, which adds a vaar index and a pauri index, kept as strings, to the
 * searchable, translatable data of its base class. The two setters return the instance so calls
 * can be chained, and toJSONObject adds both values under the VAAR_INDEX and PAURI_INDEX keys.
 */
package com.search.gurbani.lucene;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VaarLine extends AbstractSearchableTranslatableLine implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final String VAAR_INDEX = "vaarIndex";
	public static final String PAURI_INDEX= "pauriIndex";
	
	/**
	 * Both indexes start empty, so toJSONObject writes empty strings for a line whose setters were
	 * never called.
	 */
	private String vaarIndex = "";
	private String pauriIndex = "";

	VaarLine(long id, String content, String transliteration)
	{
		super(id, content, transliteration);
	}

	VaarLine(long id, String content)
	{
		this(id, content, "");
	}

	public final String getVaarIndex()
	{
		return vaarIndex;
	}

	public final AbstractSearchableTranslatableLine setVaarIndex(String vaarIndex)
	{
		this.vaarIndex = vaarIndex;
		return this;
	}

	public final String getPauriIndex()
	{
		return pauriIndex;
	}

	public final AbstractSearchableTranslatableLine setPauriIndex(String pauriIndex)
	{
		this.pauriIndex = pauriIndex;
		return this;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject jsonObject = super.toJSONObject();
		
		jsonObject.put(VAAR_INDEX, vaarIndex);
		jsonObject.put(PAURI_INDEX, pauriIndex);
		
		return jsonObject;
	}
}
