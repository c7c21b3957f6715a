package com.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Properties;

/**
 * <p>
 * The <code>URLDataHandler</code> Class provides methods to receive the response from a URL using
 * HttpURLConnection, optionally through a proxy configured in the user settings file.
 * </p>
 */
public class URLDataHandler {

    /**
     * A <code>String</code> to hold the current machine's IP address.
     */
    private static String hostAddress = null;
    public static boolean rememberCookie = false;
    
    /**
     * A <code>String</code> to hold the Catalina Home.
     */
    private static String catalinaHome = System.getProperty("catalina.home");

    /**
     * A <code>String</code> to hold the local separator.
     */
    private static String fileSep = File.separator;

    /**
     * A <code>String</code> to hold the Local Configuration File Name.
     */
    private static String configFile = "userSettings.conf";
    private static Properties proxyProps;
    
    static {
		proxyProps = getProxyConfigurations();
		try {
	        hostAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception ex) {
           //do nothing
        }
	}

    /**
     * Creates an instance of <code>URLDataHandler</code>.
     */
    public URLDataHandler() {
    }

    /**
     * <p>
     * The <code>getDataFromURL</code> method is to receive the response from URL by calling the
     * <code>getResponseFromURL</code> method.
     * </p>
     *
     * @param userName - ZOHO User's login id.
     * @param password - ZOHO User's password.
     * @param clientName - Name of "Writer" or "Sheet" or "Show".
     * @param docName - Name of the Document.
     * @param urlString - URL to get response.
     * @param methodType - The Type of method used to connect to the specified URL.
     *
     * @return Response from the URL as a String.
     *
     * @throws Exception
     */
    public static String getDataFromURL(String userName, String password, String clientName, String docName,
            String urlString, String methodType) throws Exception {
        String response = "";

        Properties resProp = getResponseFromURL(userName, password, clientName, docName, urlString, methodType);
        response = resProp.getProperty("response");
        if (resProp == null) {
            getResponseFromURL(userName, password, clientName, docName, urlString, methodType);
        }

        return response;
    }

    /**
     * <p>
     * The <code>getResponseFromURL</code> method is to receive the response from URL using HttpURLConnection .
     * Connects to the specified URL and returns the response body and status code for the URL.
     * </p>
     * 
     * @param urlString - URL to get response.
     * @param methodType - The Type of method used to connect to the specified URL.
     * 
     * @return Properties holding the response body ("response") and the status code ("statusCode").
     * 
     * @throws Exception - Throws any kind of exceptions occurs in the method level.
     */
    public static Properties getResponseFromURL(String userName, String password, String clientName, String docName,
            String urlString, String methodType) throws Exception {

        long starttimer =  System.currentTimeMillis();
    	System.out.println("URL " + urlString);
        int pos = urlString.indexOf("?");
        String baseURL = urlString;
        String data = "";
        if (pos != -1) {
            baseURL = urlString.substring(0, pos);
            data = urlString.substring(pos + 1);
        }
        System.out.println("data:" + data);
        Properties response = new Properties();
        HttpURLConnection conn;
        String val = "NODATA";
        if (methodType.equals("POST")) {
            // POST sends the query part of the URL as the request body
            conn = getConnection(baseURL, methodType);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
        
        }
        else { 
            conn = getConnection(urlString, methodType);
        }
        InputStream in = conn.getInputStream();

        // Access the content
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        StringBuffer result = new StringBuffer();
        try {
            String l;
            while ((l = br.readLine()) != null) {
                result.append(l).append("\n");
            }
        }
        finally {
            br.close();
        }

        // Get the response code printed out
        int code = conn.getResponseCode();
        val = code + "";
        response.setProperty("response", result.toString());
        response.setProperty("statusCode", val);
        System.out.println("my response :" + response);
        long timetaken = System.currentTimeMillis() - starttimer;
        System.out.println("timetaken for response jdoe:" + timetaken);
        return response;
    }

    /**
     * <p> This method <code>getProxyConfigurations</code> loads the user settings file from the classpath. </p>
     * @return Properties - the loaded settings, or null if they could not be created.
     */
    private static Properties getProxyConfigurations(){
    	
    	InputStream iStream = null;
    	Properties confProp= null;
    	
    	try{
    		ClassLoader cl = Class.forName("com.util.URLDataHandler").getClassLoader();
    		iStream = cl.getResourceAsStream(configFile);
    		confProp = new Properties();
			confProp.load(iStream);
    	}
    	catch(Exception e) {
    		System.out.println("URLDataHandler:getProxyConfigurations:Exception while parsing the userSettings.conf");
    		e.printStackTrace();
    	}
    	finally {
    		try { if (iStream != null) iStream.close(); } catch (Exception e) { }
    	}
    	// The proxy password is kept out of the log
    	Properties loggedProp = confProp == null ? null : (Properties) confProp.clone();
    	if(loggedProp != null) {
    		loggedProp.remove("password");
    	}
    	System.out.println("URLDataHandler:getProxyConfigurations:ConfiguredProxyDetails::" + loggedProp);
    	return confProp;
    }
    
    
    /**
     * Opens a connection to the given URL and sets up the proxy from the user settings when it is enabled.
     * @param urlString - URL to connect to.
     * @param methodType - The request method.
     * @return HttpURLConnection
     * @throws Exception
     */
    private static HttpURLConnection getConnection(String urlString, String methodType) throws Exception {
    System.out.println("my getconnection called");
    HttpURLConnection httpURLC = (HttpURLConnection) (new URL(urlString).openConnection());
	if (methodType.equals("POST") || methodType.equals("GET")) {
		httpURLC.setRequestMethod(methodType);
		httpURLC.setDoInput(true);
		httpURLC.setDoOutput(true);
	}          
    int timeOutInMilliSecond = 5000;
	
		//Parse the Configuration file:
		if(proxyProps == null) {
			proxyProps = getProxyConfigurations();
		}
		if(proxyProps != null) {
			String timeOutStr = proxyProps.getProperty("requestTimeout");
			boolean isProxyEnabled = false;
			
			//Processing the requestTimeout property
			if(timeOutStr == null || timeOutStr.trim().equals("")) {
				//Do nothing.
			}
			else {
				try {
					timeOutInMilliSecond = Integer.parseInt(timeOutStr);
				}
				catch(Exception e) {
					System.out.println("URLDataHandler::Exception in parsing configured timeout value:"+timeOutStr);
				}
			}
			
			String proxyStr = proxyProps.getProperty("isProxyEnabled");
			if(proxyStr != null && proxyStr.equals("true")) {
				isProxyEnabled = true;
			}
			
			if(isProxyEnabled) {
				final String host = proxyProps.getProperty("host");
				String port = "80";
				try {
					port = proxyProps.getProperty("port", port);
				}
				catch(Exception e) {
					System.out.println("URLDataHandler::Exception in parsing the configured port value::"+proxyProps.getProperty("port")+".So current port value is::"+port);
				}
				final String realm = proxyProps.getProperty("realm");
				final String user_Name = proxyProps.getProperty("username");
				final String password = proxyProps.getProperty("password");
				
				if(host == null || host.trim().equals("") || user_Name == null || user_Name.trim().equals("") ||  password == null || password.trim().equals("") || realm == null ||  realm.trim().equals("")) {
					System.out.println("URLDataHandler::Configured Proxy details are not proper in the userSettings.conf. So no proxy is set.");
				}
				else {
					//If all details are proper, then proxy will be setted up.
					System.setProperty("proxySet", "true");
					System.setProperty("http.proxyHost", host);
					System.setProperty("http.proxyPort", port);
					System.setProperty("https.proxyHost", host);
					System.setProperty("https.proxyPort", port);					
					
						
						Authenticator.setDefault(new Authenticator() {
							protected PasswordAuthentication getPasswordAuthentication() {
								// The proxy's own challenge alone gets its credentials
								if (getRequestorType() != RequestorType.PROXY || !realm.equals(getRequestingPrompt())) {
									return null;
								}
								return new PasswordAuthentication(user_Name, password.toCharArray());
							}

						});
					
					
				} 
				
			}
		}
		httpURLC.setConnectTimeout(timeOutInMilliSecond);
		httpURLC.setReadTimeout(timeOutInMilliSecond);
		
		return httpURLC;
    }
    
    /**
     * @return Properties - User Setting obtained from the Config File.
     */
    public static Properties getUserSettings() {
    	return proxyProps;
    }
   
    /**
     * Returns a single value from the user settings.
     * @param key - the setting name.
     * @return the value, or null when no settings are loaded.
     */
    public static String getUserProperty(String key) {
    	if(proxyProps != null) {
    		return proxyProps.getProperty(key);
    	}
    	return null;
    }
    
    public static void main(String[] args) throws Exception {
       String url = "http://writer.zoho.com/GetDocs.do?fromIndex=0&perPage=12";
       
       long starttime =  System.currentTimeMillis();
       Properties resp = getResponseFromURL("", "", "", "null", url, args[0]);
       long timetaken = System.currentTimeMillis() - starttime;
       System.out.println("timetaken for url connection:" + timetaken);
       System.out.println("response:" + resp);
    }
}
