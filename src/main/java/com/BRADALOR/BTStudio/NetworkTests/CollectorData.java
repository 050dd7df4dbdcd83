package com.BRADALOR.BTStudio.NetworkTests;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.Http.HttpSettings;

/**
 * Identifies a collector server by its index in the HTTP send URL list.
 */
public class CollectorData implements Parcelable
{
	/**
	 * Index into the HTTP send URL list; only the index is stored, so the URL is looked up on each
	 * call.
	 */
	private int m_index = 0;
	
	public CollectorData( int index )
	{
		m_index = index;
	}

	/**
	 * Constructor used for parcel.
	 */
	private CollectorData( Parcel in )
	{
		m_index = in.readInt();
	}

	// ----------------------------------------------------------------------------
	
	public String getUrl()
	{
		return HttpSettings.getSendUrlAt( m_index );
	}

	// ----------------------------------------------------------------------------
	
	/**
	 * @return domain name or IP address of the server.
	 */
	public String getDomainOrIp()
	{
		String url = getUrl();
		int findIndex = url.indexOf( "//", 0 );
		if( findIndex >= 0 )
			url = url.substring( findIndex + 2 );
		findIndex = url.indexOf( "/", 0 );
		String domainOrIp;
		// With no path slash, the whole remainder is returned.
		if( findIndex >= 0 )
			domainOrIp = url.substring( 0, findIndex );
		else
			domainOrIp = url;
		// A port ("host:8139") is not part of the name or address.
		if( domainOrIp.indexOf( ':' ) >= 0 )
			domainOrIp = domainOrIp.substring( 0, domainOrIp.indexOf( ':' ) );
		return domainOrIp;
	}
	
	// ----------------------------------------------------------------------------
	
	public int getIndex()
	{
		return m_index;
	}

	// ----------------------------------------------------------------------------
	
	@Override
	public String toString()
	{
		return getUrl();
	}
		
	// ----------------------------------------------------------------------------
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	// ----------------------------------------------------------------------------
	
	/**
	 * Write the server index to the parcel.
	 */
	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		// Must stay in step with the Parcel constructor, which reads the same single int.
		out.writeInt( m_index );
	}
	
	// ----------------------------------------------------------------------------
	
	/**
	 * This is used to regenerate the object. All Parcelables must have a CREATOR that implements
	 * the methods below
	 */
	public static final Parcelable.Creator<CollectorData> CREATOR = new Parcelable.Creator<CollectorData>()
	{
		@Override
		public CollectorData createFromParcel( Parcel in )
		{
			return new CollectorData( in );
		}
	
		@Override
		public CollectorData[] newArray( int size )
		{
			return new CollectorData[size];
		}
	};

}
