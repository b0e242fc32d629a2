/*
 * Returns the text of the first element with a given tag name in an XML file loaded as a classpath
 * resource. getStringFromFile reads the resource into one string, joining its lines with no
 * separator. getData walks that string with a pull parser up to the first START_TAG whose name
 * equals the key. Null comes back when the resource is missing, reading or parsing fails, or no
 * tag matches.
 */
package com.peltevan.readmmxml;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MTReadMMXML {
	/**
	 * 读取指定的xml资源文件，返回其中key标签的值
	 */
	public static String getValueByKey(String xmlName, String key, Context ctx){
		String str = getStringFromFile(xmlName, ctx);
		if (str ==null)
			return null;
		return getData(str, key);
	}

    /**
     * The name is resolved by the class loader of the Context's runtime class, so xmlName is a
     * classpath resource path, not an asset or file path.
     */
    private static String getStringFromFile (String xmlName, Context context)  {
    	InputStream in;
    	String res = null;
        in = context.getClass().getClassLoader().getResourceAsStream(xmlName);

          if (in != null) {
        	  StringBuilder sb = new StringBuilder();
        	  BufferedReader  br=new BufferedReader(new InputStreamReader(in));

                  try {
                	  String line;
                	  while((line = br.readLine()) != null){
                		  // readLine drops line breaks, so element text spread over several lines
                		  // is joined with no separator, for example "ab" and "cd" become "abcd".
                		  sb.append(line);
                		  }
                     br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read error, null is returned, and getValueByKey then returns null as
                    // well.
                    return res;
                }

                res = sb.toString();
            }
        return res;
    }

    private static String getData(String xml, String key) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // Android's default charset is UTF-8, which matches the encoding given to the parser.
            byte[] bytes = xml.getBytes();
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            parser.setInput(bin, "utf-8");
            int eventCode = parser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {

                        case XmlPullParser.START_TAG:
                        		String tag=parser.getName();
                        		if(key.equals(tag)){
                        			// nextText throws XmlPullParserException if the matched
                        			// element contains child elements; the catch below then makes
                        			// the method return null.
                        			return parser.nextText();
                        		}
                        		break;
                }

                eventCode = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
