/*
 * Base model for a sequence read from JSON, where the "type" property picks the subclass. Only
 * "sequence" is mapped, and any other or missing type falls back to Sequence. Because the type
 * info is visible, the same string also lands in the type field. Equality and hashing depend only
 * on id, so two objects of the same class with the same id are treated as one item.
 */
package com.daltaro.model;

import android.support.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonTypeInfo(
		use  = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type",
		defaultImpl = Sequence.class,
		visible = true
)
@JsonSubTypes(
		{
				@JsonSubTypes.Type(value = Sequence.class, name = AbstractSequence.TYPE_SEQUENCE)
		}
)
public class AbstractSequence extends Entity
{
	public static final String TYPE_SEQUENCE = "sequence";
	public static final String TYPE_HEADER = "header";
	public static final String TYPE_SHELF = "shelf";
	public static final String TYPE_STREAM = "stream";
	public static final String SUBTYPE_TRENDING_USER = "user";
	public static final String SUBTYPE_TRENDINGTOPIC = "trendingTopic";
	public static final String SUBTYPE_TRENDING_HASHTAG = "hashtag";
	public static final String SUBTYPE_FEATUREDCOLLECTION = "featuredCollection";
	public static final String SUBTYPE_FEATURED_PLAYLIST = "playlist";
	public static final String SUBTYPE_MARQUEE = "marquee";

	// Source-only lint constraint for type strings; header, shelf and stream are valid values here
	// even though the JSON mapping only names sequence.
	@Retention(RetentionPolicy.SOURCE)
	@StringDef(
			{
				TYPE_SEQUENCE, TYPE_HEADER, TYPE_SHELF, TYPE_STREAM
			}
	)
	public @interface SequenceType {}

	@Retention(RetentionPolicy.SOURCE)
	@StringDef( value = { SUBTYPE_TRENDING_USER, SUBTYPE_TRENDING_HASHTAG, SUBTYPE_TRENDINGTOPIC, SUBTYPE_FEATUREDCOLLECTION, SUBTYPE_FEATURED_PLAYLIST, SUBTYPE_MARQUEE } )
	public @interface SequenceSubtype {}

	private static final long serialVersionUID = -8560004607162739614L;

	protected String id;

	protected String type;

	protected String name;

	protected String title;

	// Never read from or written to JSON; it stays null until setStreamId is called.
	@JsonIgnore
	protected String streamId;

	public String getId()
	{
		return id;
	}

	public
	@SequenceType
	String getType()
	{
		return type;
	}

	public void setType( final @SequenceType String aType )
	{
		type = aType;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setStreamId( final String aStreamId )
	{
		streamId = aStreamId;
	}


	// Objects of different classes are never equal, even with the same id. Two objects of the same
	// class match when their ids are equal or when both ids are null, so any two id-less sequences
	// of one class compare equal.
	@Override
	public boolean equals( final Object o )
	{
		boolean result = false;
		if ( this == o )
		{
			result = true;
		}
		else if ( o == null || getClass() != o.getClass() )
		{
			result = false;
		}
		else
		{
			final AbstractSequence that = (AbstractSequence) o;

			if ( id != null )
			{
				result = id.equals( that.id );
			}
			else if ( that.id == null )
			{
				result = true;
			}
		}

		return result;
	}


	@Override
	public int hashCode()
	{
		// A null id hashes to 0, which keeps the rule that equal objects share a hash, given that
		// two null ids count as equal.
		return id != null ? id.hashCode() : 0;
	}
}
