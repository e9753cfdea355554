package com.prisavo.tools.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Just a tool to get http url content;
 */
public class HttpUtil {

    /**
     * Fetches the content of the given URL, or an empty string on failure.
     */
    public static String get(String s_url){
        InputStream ins = null;
        try{
            URL url = new URL(s_url);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setConnectTimeout(10000);
            ucon.setReadTimeout(10000);
            ucon.setRequestMethod("GET");
            ucon.connect();
            
            ins = ucon.getInputStream();
            return IOUtils.toString(ins);
            
        }catch(MalformedURLException e){}
        catch(ProtocolException e){}
        catch(IOException e){}
        finally{
            if(ins != null){
                try{ins.close();}catch(IOException e){}
            }
        }
        return "";
    }
}
