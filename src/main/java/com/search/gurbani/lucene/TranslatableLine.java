package com.search.gurbani.lucene;

/**
 * Implemented by lines that carry translations. Only the transliteration, Punjabi translation and
 * English translation accessors are required, and every other text defaults to null.
 */
public interface TranslatableLine
{
	/**
	 * This getter will return the appropriate English transliteration for a given Gurbani line.
	 */
	public String getEngTransliteration();

	/**
	 * This setter will set the Punjabi translation for a given Gurbani line.
	 */
	public TranslatableLine setPunjabiTranslation(String punjabiTranslation);

	/**
	 * This getter will return the appropriate Punjabi translation for a given Gurbani line.
	 */
	public String getPunjabiTranslation();

	/**
	 * This getter will return the appropriate English translation for a given Gurbani line.
	 */
	public String getEngTranslation();

	/**
	 * The optional teeka and Hindi getters return null unless overridden, so their has* checks
	 * report false by default.
	 */
	public default String getPunjabiTeekaShabadArth()
	{
		return null;
	}

	public default String getPunjabiTeekaBhavArth()
	{
		return null;
	}

	public default String getFaridkotTeeka()
	{
		return null;
	}

	public default String getHindiTranslation()
	{
		return null;
	}

	public default String getHindiTeekaShabadArth()
	{
		return null;
	}

	public default String getHindiTeekaBhavArth()
	{
		return null;
	}

	/**
	 * The has* checks treat null, empty and whitespace-only text alike, so a field holding only
	 * spaces counts as absent.
	 */
	public default boolean hasEngTranslation()
	{
		String engTranslation = getEngTranslation();
		return engTranslation != null && !"".equals(engTranslation.trim());
	}

	public default boolean hasEngTransliteration()
	{
		String engTransliteration = getEngTransliteration();
		return engTransliteration != null && !"".equals(engTransliteration.trim());
	}

	public default boolean hasPunjabiTranslation()
	{
		String punjabiTranslation = getPunjabiTranslation();
		return punjabiTranslation != null && !"".equals(punjabiTranslation.trim());
	}

	public default boolean hasPunjabiTeekaBhavArth()
	{
		String punjabiTeekaBhavArth = getPunjabiTeekaBhavArth();
		return punjabiTeekaBhavArth != null && !"".equals(punjabiTeekaBhavArth.trim());
	}

	public default boolean hasPunjabiTeekaShabadArth()
	{
		String punjabiTeekaShabadArth = getPunjabiTeekaShabadArth();
		return punjabiTeekaShabadArth != null && !"".equals(punjabiTeekaShabadArth.trim());
	}

	public default boolean hasFaridkotTeeka()
	{
		String faridkotTeeka = getFaridkotTeeka();
		return faridkotTeeka != null && !"".equals(faridkotTeeka.trim());
	}
	
	public default boolean hasHindiTranslation()
	{
		String hindiTranslation = getHindiTranslation();
		return hindiTranslation != null && !"".equals(hindiTranslation.trim());
	}
	
	public default boolean hasHindiTeekaBhavArth()
	{
		String hindiTeekaBhavArth = getHindiTeekaBhavArth();
		return hindiTeekaBhavArth != null && !"".equals(hindiTeekaBhavArth.trim());
	}
	
	public default boolean hasHindiTeekaShabadArth()
	{
		String hindiTeekaShabadArth = getHindiTeekaShabadArth();
		return hindiTeekaShabadArth != null && !"".equals(hindiTeekaShabadArth.trim());
	}
}
