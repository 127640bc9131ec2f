/*
 * Reads an XML file with a pull parser and turns each Catalog element into a JSON object holding
 * the text of its catalogName, catalogId, channelId and catalogType children; all other tags are
 * ignored. The constructor does the whole parse and stores the result in static fields, so every
 * new parser replaces the array that getCatalogs returns to any caller. Objects are built in
 * currentCatalog between a Catalog start tag and its end tag, and an object is appended only when
 * its end tag is reached.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析包含Catalog节点的XML文件
 * 
 */
public final class CatalogParser
{
    /**
     * Parses the file at filePath. Each Catalog element becomes a JSONObject appended to catalogs.
     * An exception is printed and stops the parse, keeping what was appended so far.
     */
    public CatalogParser(Context context, String filePath)
    {
        InputStream inputstream = null;
        InputStreamReader inputstreamreader;
        XmlPullParser xmlpullparser;
        this.context = context;
        // The shared array is replaced before reading, so a file that fails to open leaves
        // getCatalogs returning an empty array rather than the previous result.
        catalogs = new JSONArray();
        xmlpullparser = Xml.newPullParser();
        inputstreamreader = null;
        try
        {
            inputstream = new FileInputStream(filePath);
            inputstreamreader = new InputStreamReader(inputstream);
            xmlpullparser.setInput(inputstreamreader);
            // Event 1 is XmlPullParser.END_DOCUMENT. Each pass handles one event and next()
            // advances, so a malformed file throws out of the loop into the outer catch.
            for(int i = xmlpullparser.getEventType(); i != 1; i = xmlpullparser.next())
                switch(i)
                {
                // END_TAG. A Catalog whose end tag is never reached is not appended.
                case 3:
                    if(xmlpullparser.getName().equals("Catalog"))
                    {
                        catalogs.put(currentCatalog);
                        currentCatalog = null;
                    }
                    break;
                // START_TAG. A Catalog start opens a fresh object and replaces any unfinished one,
                // and each known child tag copies its text into the current object.
                case 2:
                    String tagName = xmlpullparser.getName();
                    if(xmlpullparser.getName().equals("Catalog"))
                    {
                        currentCatalog = new JSONObject();
                    } else
                    if(tagName.equals("catalogName"))
                    {
                        try
                        {
                            // nextText consumes the child's end tag, so only the Catalog end tag
                            // reaches case 3.
                            // A child tag outside any Catalog leaves currentCatalog null. The
                            // resulting NullPointerException ends the whole parse in the outer
                            // catch.
                            currentCatalog.put("catalogName", xmlpullparser.nextText());
                        }
                        catch(JSONException jsonexception)
                        {
                            // A failed put skips only this field, and the parse goes on.
                            jsonexception.printStackTrace();
                        }
                    } else
                    if(tagName.equals("catalogId"))
                    {
                        try
                        {
                            currentCatalog.put("catalogId", xmlpullparser.nextText());
                        }
                        catch(JSONException jsonexception1)
                        {
                            jsonexception1.printStackTrace();
                        }
                    } else
                    if(tagName.equals("channelId"))
                    {
                        try
                        {
                            currentCatalog.put("channelId", xmlpullparser.nextText());
                        }
                        catch(JSONException jsonexception2)
                        {
                            jsonexception2.printStackTrace();
                        }
                    } else
                    if(tagName.equals("catalogType"))
                        try
                        {
                            currentCatalog.put("catalogType", xmlpullparser.nextText());
                        }
                        catch(JSONException jsonexception3)
                        {
                            jsonexception3.printStackTrace();
                        }
                    break;
                default:
                    break;
                }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
	        try {
	            // Both closes share one try, so an exception from the first skips the second.
	            if(inputstream != null)
	                inputstream.close();
	            if(inputstreamreader != null)
	                inputstreamreader.close();
	        }
	        catch(Exception exception2)
	        {
	            exception2.printStackTrace();
	        }
        }
    }

    /**
     * Returns the array filled by the most recently constructed parser, or null if none has been
     * built yet.
     */
    public static JSONArray getCatalogs()
    {
        return catalogs;
    }

    private Context context;
    private static JSONObject currentCatalog;
    private static JSONArray catalogs;
}
