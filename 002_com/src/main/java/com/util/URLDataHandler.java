/*
 * Sends HTTP requests to an endpoint and returns the reply body and status code, using timeout and
 * proxy settings loaded once from a classpath properties file. getResponseFromURL splits the
 * endpoint at its first "?" and, for POST, writes the query part as the request body; for other
 * modes it opens the whole endpoint. It reads the reply line by line. getConnection opens each
 * connection and sets the request method only for POST and GET. It applies the configured timeout
 * and, when the proxy is enabled and fully configured, sets JVM-wide proxy properties and a
 * default Authenticator. getConnection and getUserSettings share the cached settings in a static
 * field.
 */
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

public class URLDataHandler
{
	/**
	 * Filled by the static block below; stays null if the local address lookup throws.
	 */
	private static String hostAddress = null;
	public static boolean rememberCookie = false;
	private static String catalinaHome =System.getProperty("catalina.home");
	private static String fileSep=File.separator;
	private static String	configFile ="userSettings.conf";
	/**
	 * Static initializers run in textual order, so configFile must stay declared above this line
	 * or it would still be null when the settings are loaded.
	 */
	private static Properties proxyProps=getProxyConfigurations();

	static {
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e) {
		}
	}

   /** This method takes the URL and the post data as its input parameters and
   * returns the output of the URL as a String object
   */
  public static String getDataFromURL(String username,String resource,String password,String oauth_params,String endpoint,String mode) throws Exception
  {
    // The returned Properties holds the body under "response" and the status under "statusCode".
    Properties result = getResponseFromURL(username,resource,password,oauth_params,endpoint,mode);
    String response = result.getProperty("response");
    if(result == null){
    	result = getResponseFromURL(username,resource,password,oauth_params,endpoint,mode);
    }
    return response;
  }



	/** This method takes the URL as the input parameter and returns the response of the URL as property
  * @throws Exception
   */
   public static Properties getResponseFromURL(String username,String resource,String password,String oauth_params,String endpoint,String mode) throws Exception
  {
	  long startTime = System.currentTimeMillis();

	  System.out.println("URL "+endpoint);
	  
	   String url = endpoint;

	   int index =  url.indexOf("?");
          String post = "";
           String data="";

	    if (index != -1)
	    {

	        post = url.substring(0,index);
	        data = url.substring(index + 1);

	    }

	    System.out.println("data:"+data);

	  Properties resProperty = new Properties();
	  InputStream  istr = null;
	  InputStreamReader isr = null;
	  String result = null;
	  OutputStreamWriter  pstr = null;

		  HttpURLConnection httpURLConnection = null;
		  // Mode is compared case-sensitively, so "post" takes the else branch with the whole
		  // endpoint.
		  if(mode.equals("POST")){
			httpURLConnection = getConnection(post, "POST");
			pstr = new OutputStreamWriter(httpURLConnection.getOutputStream());

			pstr.write(data);
			pstr.flush();

			// Closing the writer finishes sending the body before getInputStream reads the reply.
			pstr.close();
		  } else {
			  httpURLConnection = getConnection(endpoint, mode);
		  }
		   istr = httpURLConnection.getInputStream();
		   isr = new InputStreamReader(istr);
		   BufferedReader reader = new BufferedReader(isr);
		   StringBuffer response = new StringBuffer();
		   try
		   {
		     String line = "";
		     // readLine drops line terminators, so a reply of "a\nb" is stored as "ab".
		     while((line = reader.readLine()) != null)
		     {
		   	 response.append(line);
		     }
		   }
		   finally
		   {
		     reader.close();
		   }
		   // HttpURLConnection's getInputStream throws IOException for 4xx and 5xx replies, so
		   // this line is reached mostly with success codes.
		   int statusCode = httpURLConnection.getResponseCode();
		   result = response.toString();

		   resProperty.setProperty("response",result);
		   resProperty.setProperty("statusCode",statusCode+"");
		   System.out.println("my response :"+resProperty);
		   long timetaken=System.currentTimeMillis()-startTime;
		   System.out.println("timetaken for response jsmith:"+timetaken);
		   
		  return resProperty;

   }
   
   /**
    * Loads the proxy and request settings from userSettings.conf
    * @return proxyProps Properties object to cache
    */
   private static Properties getProxyConfigurations(){
	   InputStream in = null;
	   Properties proxyProps = null;
	   try{
			// The file is looked up as a resource of this class's loader. If it is absent, load
			// fails on the null stream and the exception is caught, so the Properties created just
			// before is returned empty.
			ClassLoader classLoader = Class.forName("com.util.URLDataHandler").getClassLoader();
			in = classLoader.getResourceAsStream(configFile);
			proxyProps = new Properties();
			proxyProps.load(in);
	   }catch(Exception e){
		   System.out.println("URLDataHandler:getProxyConfigurations:Exception while parsing the userSettings.conf");
		   e.printStackTrace();
	   }finally{
		   try{ if(in!=null) in.close(); }catch(Exception e){ }
	   }
	   // mask the proxy password before logging the settings
	   Properties shownProps = null;
	   if(proxyProps != null){
		   // Masking a clone keeps the real password in the cached settings used by getConnection.
		   shownProps = (Properties) proxyProps.clone();
		   if(shownProps.containsKey("password")){
			   shownProps.setProperty("password","****");
		   }
	   }
	   System.out.println("URLDataHandler:getProxyConfigurations:ConfiguredProxyDetails::"+shownProps);
	   return proxyProps;
   }
  private static HttpURLConnection getConnection(String urlStr, String method) throws Exception
  {
	  
	  System.out.println("my getconnection called");
    HttpURLConnection httpURLConnection = (HttpURLConnection)(new URL(urlStr)).openConnection();

    if(method.equals("POST") || method.equals("GET"))
    {
        httpURLConnection.setRequestMethod(method);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
    }
    // This is in milliseconds and applies to both connect and read. For example,
    // "requestTimeout=12000" gives 12 seconds, and a non-numeric value is logged while 5000 is
    // kept.
    int configuredTimeout=5000;
	// Reloads the settings if the cached field is null at the time of the call.
	if(proxyProps==null){
		proxyProps = getProxyConfigurations();
	}
	if(proxyProps !=null ){

		boolean isProxyEnabled=false;
		final String user_Name,password;
		final String realm;
		String host;
		String configuredTimeoutStr=proxyProps.getProperty("requestTimeout");
		if(configuredTimeoutStr!=null && !configuredTimeoutStr.trim().equals("")){
			try{
			configuredTimeout=Integer.parseInt(configuredTimeoutStr);
			}catch(Exception e){
				System.out.println("URLDataHandler::Exception in parsing configured timeout value:"+configuredTimeoutStr);
			}
		}
	 String isproxy=proxyProps.getProperty("isProxyEnabled");
	 // Only the exact lowercase string "true" enables the proxy.
	 if(isproxy!=null && isproxy.equals("true")){
		 isProxyEnabled=true;
	 }
	 if(isProxyEnabled){
		host = proxyProps.getProperty("host");
		// Defaults to "80" when no port key exists; the value is passed on without numeric
		// checking.
		String strPort = "80";
		try{
			strPort = proxyProps.getProperty("port", strPort);
		}catch(Exception e){
			System.out.println("URLDataHandler::Exception in parsing the configured port value::"+proxyProps.getProperty("port")+".So current port value is::"+strPort);
		}
		realm = proxyProps.getProperty("realm");
		user_Name = proxyProps.getProperty("username");
		password = proxyProps.getProperty("password");
		if(host!=null && !host.trim().equals("") && user_Name !=null && !user_Name.trim().equals("") && password!=null && !password.trim().equals("") && realm!=null && !realm.trim().equals("")){
			// These system properties are process-wide, so they remain set for later connections
			// anywhere in the JVM.
			System.setProperty("proxySet", "true");
			System.setProperty("http.proxyHost",host);
			System.setProperty("http.proxyPort",strPort);
			System.setProperty("https.proxyHost",host);
			System.setProperty("https.proxyPort",strPort);
			// Replaces the JVM's default Authenticator each time a connection is made with a valid
			// proxy configuration.
			Authenticator.setDefault(new Authenticator() 
			{ 
				@Override
				protected PasswordAuthentication getPasswordAuthentication()	 
				{ 
					// The proxy's own challenge alone gets its credentials
					if(getRequestorType() != RequestorType.PROXY || !realm.equals(getRequestingPrompt()))
						return null;
					return (new PasswordAuthentication(user_Name, password.toCharArray()));
				}		
			}); 
		}else {
			System.out.println("URLDataHandler::Configured Proxy details are not proper in the userSettings.conf. So no proxy is set.");
		}
	 }
  	}
    
    // Per URLConnection rules, zero means no timeout and a negative value throws
    // IllegalArgumentException.
    httpURLConnection.setConnectTimeout(configuredTimeout);
    httpURLConnection.setReadTimeout(configuredTimeout);
    return httpURLConnection;
  }
  
  /**
   * Returns the user configured settings found in the userSettings.conf file
   * @return the loaded settings, or null if they could not be loaded
   */
  public static Properties getUserSettings(){
	  // Returns the shared cached object itself, so changes made by a caller affect later
	  // getConnection calls.
	  return proxyProps;
  }
  public static void main(String args[]) throws Exception{
	   String url="http://writer.zoho.com/GetDocs.do?fromIndex=0&perPage=12";
	  
	   long startTime = System.currentTimeMillis();
	   // args[0] is the mode; running with no argument throws ArrayIndexOutOfBoundsException. With
	   // "POST", the body sent is "fromIndex=0&perPage=12".
	   Properties resProperty=getResponseFromURL ("","","","null",url, args[0]);
	   long totaltime=System.currentTimeMillis()-startTime;
	   System.out.println("timetaken for url connection:"+totaltime);
	   System.out.println("response:"+resProperty);
  }
  
}
