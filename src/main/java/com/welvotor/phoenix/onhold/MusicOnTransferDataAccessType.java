/*
 * Maps the transfer flag to ONHOLD_MUSIC when true and ONHOLD_RINGBACK when false; any string
 * other than ONHOLD_MUSIC reads back as false.
 */
package com.welvotor.phoenix.onhold;

import com.welvotor.phoenix.data.DataAccessType;

class MusicOnTransferDataAccessType extends DataAccessType<Boolean>
{
	@Override
	public String translateValueForDB( String path, Boolean musicOnTransfer )
	{
		return musicOnTransfer
			? "ONHOLD_MUSIC"
				: "ONHOLD_RINGBACK";
	}
	@Override
	public Boolean translateValueForModel( String path, String value )
	{
		return value.equals( "ONHOLD_MUSIC" );
	}
}
