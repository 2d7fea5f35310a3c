/*
 * Avatar model that reads only a badge type from the JSON key badge_type; verified is the one
 * named value in the BadgeType lint constraint.
 */
package com.daltaro.model;

import android.support.annotation.StringDef;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Avatar extends Entity
{
	public static final String BADGE_TYPE_VERIFIED = "verified";

	@Retention( RetentionPolicy.SOURCE )
	@StringDef( value = { BADGE_TYPE_VERIFIED } )
	public @interface BadgeType {}

	private static final long serialVersionUID = 7897396131366818940L;

	@JsonProperty( "badge_type" )
	private String badgeType;

	public String getBadgeType()
	{
		return badgeType;
	}
}
