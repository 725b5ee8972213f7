package com.pelrivo.regional.utils;

public class DataDisintegrator
{
	private String g_sTag;
	private String g_sData;
	private String g_sSeperator = "\u0002";
	
	public DataDisintegrator(String sSeperator)
	{
		g_sSeperator = sSeperator;
	}
	
	public void setData(String sData)
	{
		if (sData == null)
		{
			g_sTag  = null;
			g_sData = null;
			return;
		}
		
		int iEqual = sData.indexOf(g_sSeperator);
		
		if (iEqual > 0)
		{
			g_sTag  = sData.substring(0,iEqual);
			try
			{
				g_sData = sData.substring(iEqual+1).trim();
			}
			catch (Exception e)
			{
				g_sData = "";
			}
		}
		else
		{
			g_sTag  = null;
			g_sData = null;
		}
		
	}

	public void setDataWithoutTrim(String sData)
	{
		if (sData == null)
		{
			g_sTag  = null;
			g_sData = null;
			return;
		}
		
		int iEqual = sData.indexOf(g_sSeperator);
		if (iEqual > 0)
		{
			g_sTag  = sData.substring(0,iEqual);
			try
			{
				g_sData = sData.substring(iEqual+1);
			}
			catch (Exception e)
			{
				g_sData = "";
			}			
		}
		else
		{
			g_sTag  = null;
			g_sData = null;
		}		
	}

	public String getTag()
	{
		return g_sTag;		
	}
	
	public String getData()
	{
		return g_sData;		
	}

	public void setSeperator(String sSeperator)
	{
		g_sSeperator = sSeperator;
	}
}
