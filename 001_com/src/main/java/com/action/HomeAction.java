/*
 * Looks up a sign-in ticket, checks it with the accounts service and picks the next view. The
 * ticket comes from the "ticket" request parameter, or from the IAMTICKET cookie when that
 * parameter is absent. It is stored on the request and as "apiTicket" in the session. The LOGIN_ID
 * and EMAILID lines from ZohoUtil.getUserDetails become request attributes, and the forward is
 * "failure" when no EMAILID value came back, otherwise "home".
 */
package com.action;

import com.util.ZohoUtil;

import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HomeAction extends Action {
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	
    	
    	String ticket = request.getParameter("ticket");
         if(ticket == null) {
         	// Fall back to the ticket stored in the IAMTICKET cookie
         	Cookie[] cookieArray = request.getCookies();
       		// Cookies are copied into Properties so the ticket can be found by name; with
       		// duplicate names the last cookie wins, and no cookies leaves ticket null.
       		Properties properties = new Properties();
       		if(cookieArray != null) {
       			for(int i=0; i<cookieArray.length; i++) {
       				properties.put(cookieArray[i].getName(), cookieArray[i].getValue());
       			}
       		}
       		ticket = properties.getProperty("IAMTICKET");
       	}
       	
        request.setAttribute("ticket", ticket);
        request.getSession().setAttribute("apiTicket", ticket);
        
    	// String.valueOf turns a null ticket into the text "null" instead of throwing, so
    	// validation is still attempted.
    	String urlString = "https://accounts.zoho.com/validate?ticket=" + URLEncoder.encode(String.valueOf(ticket), "UTF-8");
        // Only the part before the query is printed, so the ticket stays out of the log.
        System.out.println("urlString :" + urlString.substring(0, urlString.indexOf("?")));
    	
    	String url = "";
        String resp = ZohoUtil.getUserDetails(urlString);
        System.out.println("ZohoUtil.getUserDetails resp:" + resp);
        String mailId = "";
        String[] lines = resp.split("\n");
        for(int i=0; lines.length>i; i++){
        	if(lines[i].startsWith("LOGIN_ID")){
        		request.setAttribute("LOGIN_ID", lines[i].substring(lines[i].indexOf("=")+1));
        	}
        	else if(lines[i].startsWith("EMAILID")){
        		mailId = lines[i].substring(lines[i].indexOf("=")+1);
        		request.setAttribute("EMAILID", mailId);
        	}
        }
        url = "home";
        // A ticket that the sign-in service does not know gives no user details
        if (mailId.equals("")) {
        	url = "failure";
        }
        request.setAttribute("stylesheet", ZohoUtil.getStyleSheet());
        return mapping.findForward(url);
    }
}
