/*
 * Serves browser AJAX calls for a meetings feature as a Struts DispatchAction, where the dispatch
 * parameter in the action mapping picks which public handler runs. Each handler reads its request
 * parameters, passes them to a static MeetingsMgr call, and writes the returned string straight
 * into the response body through sendResponseForAJAXCall. Each handler returns null, so Struts
 * does no forward and the written body is the whole reply. If MeetingsMgr throws, the handler
 * catches it and the body stays empty. Only unspecified forwards to a page.
 */
package com.action;

import com.util.MeetingsMgr;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts keeps one action instance and shares it across concurrent requests; the class has no
 * fields, so handlers hold all per-request data in locals and share no state.
 */
public class ZohoMeetingsMgr extends DispatchAction
{
	
	/**
	 * A missing apiTicket comes back from getParameter as null and is passed on unchanged, because
	 * no handler here validates its inputs.
	 */
	public ActionForward getMyMeetingsList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		try {
			String resp = MeetingsMgr.getAllMyMeetings(ticket);
			sop("getMyMeetingsList:ticket::"+ticket+"**response::"+resp+"**","Debug");
			// The empty type string means no content type is set, so the body goes out with
			// whatever type the container defaults to.
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception: getMyMeetingsList:ticket::"+ticket+"**","normal");
			ex.printStackTrace();
		}
		return null;
	}
	
	public ActionForward getInvitedMeetingsList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		try {
			String resp = MeetingsMgr.getAllInvitedMeetings(ticket);
			sop("getInvitedMeetingsList:ticket:"+ticket+"**response:"+resp+"**","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception: getInvitedMeetingsList:ticket:"+ticket+"**","normal");
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parameter names here are ttopic, ttime, ct and timeZone, which differ from the names
	 * inviteMeeting reads for similar values, so client code must match each handler separately.
	 */
	public ActionForward createMeeting(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		String topic = request.getParameter("ttopic");
		String time = request.getParameter("ttime");
		String agendas = request.getParameter("agenda");
		String presenter = request.getParameter("presenter");
		String participants = request.getParameter("participants");
		String control = request.getParameter("ct");
		String timezone = request.getParameter("timeZone");
		String user = request.getParameter("userName");
		String mailTime = request.getParameter("mailTime");
		// The application path is computed outside the try block, so an exception from
		// getApplicationPath is not caught here and propagates to Struts.
		String appPath = getApplicationPath(request);
	
		try {
			// The URL prefix from the current request is handed to MeetingsMgr along with the form
			// values, so the result depends on the host and context path the client used.
			String resp = MeetingsMgr.createMeeting(ticket, topic, time, agendas, presenter, participants, control, timezone, user, mailTime ,appPath );
			sop("createMeeting::topic:"+topic+"**time:"+time+"**agenda:"+agendas+"**"
				+"presenter:"+presenter+"**participants::"+participants+"**control:"+control
				+"**timeZone::"+timezone+"**userName:"+user+"**"
				+"mailTime::"+mailTime+"***Response::"+resp+"**","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch (Exception ex) {
			sop("Exception: createMeeting::topic:"+topic+"**time:"+time+"**agenda:"+agendas+"**"
					+"presenter:"+presenter+"**participants::"+participants+"**control:"+control
					+"**timeZone::"+timezone+"**userName:"+user+"**"
					+"mailTime::"+mailTime+"***","normal");
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the same new values as createMeeting plus the meeting key from meetingKey and the
	 * ext-prefixed values from existingParticipants, extPresenter, extTopic and extTime, and
	 * passes both sets together to MeetingsMgr.
	 */
	public ActionForward editMeeting(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		String topic = request.getParameter("ttopic");
		String time = request.getParameter("ttime");
		String agendas = request.getParameter("agenda");
		String presenter = request.getParameter("presenter");
		String participants = request.getParameter("participants");
		String control = request.getParameter("ct");
		String timezone = request.getParameter("timeZone");
		String user = request.getParameter("userName");
		String mailTime = request.getParameter("mailTime");
		String key = request.getParameter("meetingKey");
		String extParticipants = request.getParameter("existingParticipants");
		String extPresenter = request.getParameter("extPresenter");
		String extTopic = request.getParameter("extTopic");
		String extTime = request.getParameter("extTime");
		String appPath = getApplicationPath(request);
	
		try {
			String resp = MeetingsMgr.editMeeting(ticket, topic, time, agendas, presenter, participants, control, timezone, user, mailTime, key, extParticipants, extPresenter, extTopic, extTime, appPath);
			sop("editMeeting::topic:"+topic+"**time:"+time+"**agenda:"+agendas+"**"
					+"presenter:"+presenter+"**participants::"+participants+"**control:"+control
					+"**timeZone::"+timezone+"**userName:"+user+"**"
					+"mailTime::"+mailTime+"***meetingKey:"+key+"**"
					+"existingParticipants::"+extParticipants+"**"
					+"extPresenter::"+extPresenter+"**extTopic:"+extTopic+"**"
					+"extTime:"+extTime+"**Response::"+resp+"***","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch (Exception ex) {
			sop("Exception : editMeeting::topic:"+topic+"**time:"+time+"**agenda:"+agendas+"**"
					+"presenter:"+presenter+"**participants::"+participants+"**control:"+control
					+"**timeZone::"+timezone+"**userName:"+user+"**"
					+"mailTime::"+mailTime+"***meetingKey:"+key+"**"
					+"existingParticipants::"+extParticipants+"**"
					+"extPresenter::"+extPresenter+"**extTopic:"+extTopic+"**"
					+"extTime:"+extTime+"**","normal");
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The meeting key is read from the parameter kkey here, whereas editMeeting reads meetingKey
	 * and the status handlers read key.
	 */
	public ActionForward deleteMeeting(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		String key = request.getParameter("kkey");
		try {
			String resp = MeetingsMgr.deleteMeeting(ticket,key);
			sop("deleteMeeting: apiTicket:"+ticket+"*meetingKey:"+key+"**response::"+resp+"**","debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch (Exception ex) {
			sop("Exception: deleteMeeting: apiTicket:"+ticket+"*meetingKey:"+key+"**","normal");
			ex.printStackTrace();
		}
		return null;
			
	}
	
	/**
	 * Only the meeting key is sent; no apiTicket is read or passed for this lookup.
	 */
	public ActionForward getDownloadZipURL(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String key = request.getParameter("meetingKey");
		try {
			String resp = MeetingsMgr.getDownloadZipURL(key);
			sop("getDownloadZipURL:meetingKey:" + key + "**Response:" + resp + "***", "Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception: getDownloadZipURL:meetingKey:" + key + "**","normal");
			ex.printStackTrace();
		}
		return null;
	}
	
	public ActionForward getEMailId(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String userId = request.getParameter("userId");	
		try {
			String emailId = "someone@mail.example";
			sop("getEMailId:userId::"+userId+"***emailId:"+emailId+"**","Debug");
			// The type "text" does not equal "xml", so like the empty string it leaves the content
			// type unset.
			sendResponseForAJAXCall(response,emailId,"text");
		}
		catch(Exception ex) {
			sop("Exception getEMailId:userId::"+userId+"***","normal");
			ex.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * Status, stop and details lookups all read the meeting key from the plain parameter key and
	 * pass no ticket.
	 */
	public ActionForward getMeetingStatus(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String key = request.getParameter("key");	
		try {
			String resp = MeetingsMgr.getMeetingStatus(key);
			sop("getMeetingStatus::meetingKey:"+key+"**Response:"+resp+"***","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception: getMeetingStatus::meetingKey:"+key+"**","normal");
			ex.printStackTrace();
		}	
		return null;
	}
	
	public ActionForward stopMeeting(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String key = request.getParameter("key");	
		try {
			String resp = MeetingsMgr.stopMeeting(key);
			sop("stopMeeting::meetingKey::"+key+"***Response::"+resp,"Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception: stopMeeting::meetingKey::"+key+"***","normal");
			ex.printStackTrace();
		}	
		return null;
	}
	
	public ActionForward getMeetingDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String key = request.getParameter("key");	
		try {
			String resp = MeetingsMgr.getMeetingDetails(key);
			sop("getMeetingDetails:meetingKey:"+key+"****resp::"+resp+"***","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception:getMeetingDetails:meetingKey:"+key+"**","normal");
			ex.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * offsetHr is passed as the raw string; any parsing or range check is left to MeetingsMgr.
	 */
	public ActionForward getTimezone(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		String offsetHr = request.getParameter("offsetHr");
		try {
			String resp = MeetingsMgr.getTimezone(ticket,offsetHr);
			sop("getTimezone::ticket::"+ticket+"**response:"+resp+"***offsetHr:"+offsetHr+"**","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception:getTimezone:ticket:"+ticket+"**","normal");
			ex.printStackTrace();
		}	
		return null;
	}
	
	
	/**
	 * This handler reads topic and timezone, not ttopic and timeZone as createMeeting does.
	 */
	public ActionForward inviteMeeting(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		String emails = request.getParameter("emails");
		String topic = request.getParameter("topic");
		String time = request.getParameter("ttime");
		String agenda = request.getParameter("agenda");
		String user = request.getParameter("userName");
		String timezone = request.getParameter("timezone");
		String key = request.getParameter("key");
		String presenter = request.getParameter("presenter");
		String appPath = getApplicationPath(request);
	
		try {
			// The meeting key goes first here, ahead of the ticket, unlike the other MeetingsMgr
			// calls that take a ticket.
			String resp = MeetingsMgr.inviteMeeting(key, ticket, emails, topic, time, agenda, user, timezone,presenter, appPath);
			sop("inviteMeeting:::emails:"+emails+"***meetingKey::"+key+"***"
					+"topic::"+topic+"**"
					+"time::"+time+"**agenda::"+agenda+"**userName::"+user
					+"***timezone::"+timezone+"**presenter::"+presenter+"**Response::"+resp+"**","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch (Exception ex) {
			sop("inviteMeeting:::emails:"+emails+"***meetingKey::"+key+"***"
					+"topic::"+topic+"**"
					+"time::"+time+"**agenda::"+agenda+"**userName::"+user
					+"***timezone::"+timezone+"**presenter::"+presenter+"**","normal");
			ex.printStackTrace();
		}
		return null;
	}
	
	
	public ActionForward setTimezone(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String ticket = request.getParameter("apiTicket");
		String timezone = request.getParameter("timezone");
		try {
			// Argument order is timezone then ticket, the reverse of getTimezone's ticket then
			// offset.
			String resp = MeetingsMgr.setTimezone(timezone,ticket);
			sop("setTimezone::apiTicket::"+ticket+"**timezone::"+timezone+"**Response:"+resp+"**","Debug");
			sendResponseForAJAXCall(response,resp,"");
		}
		catch(Exception ex) {
			sop("Exception:setTimezone:ticket:"+ticket+"::"+"timezone::"+timezone+"*","normal");
			ex.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * DispatchAction calls this when the request has no dispatch parameter value, so a plain
	 * request to the action renders the page mapped as meetingPage.
	 */
	public ActionForward unspecified(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		return actionMapping.findForward("meetingPage");
	}
	
	/**
	 * Writes resp as the whole response body; every handler that reaches MeetingsMgr successfully
	 * ends here. A null resp is appended by StringBuffer as the four characters null.
	 */
	private void sendResponseForAJAXCall(HttpServletResponse response, String resp, String type) {
		try {
			PrintWriter out = response.getWriter();			
			StringBuffer sb = new StringBuffer();
			sb.append(resp);
			// The type is trimmed and compared case-insensitively, so " XML " also selects
			// text/xml; a null type would throw here and be caught below, with nothing written.
			if(type.trim().equalsIgnoreCase("xml")) {
				response.setContentType("text/xml");
			}
			// The length is the char count of resp, so it is set before writing and must come
			// after the content type to match what is sent.
			response.setContentLength(sb.length());
			out.println(sb);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Logging is disabled; messages are discarded.
	private void sop(String msg,String type){
		
	}
	
	/**
	 * Returns the request URL up to where the servlet path starts, giving scheme, host, port and
	 * context path.
	 */
	private String getApplicationPath(HttpServletRequest request) {
	      String fullpath = request.getRequestURL().toString();
	      // For a URL ending in /ctx/list.do with servlet path /list.do, index points at /list.do
	      // and the result ends at /ctx. indexOf takes the first match, and an empty servlet path
	      // gives index 0.
	      int index = fullpath.indexOf(request.getServletPath());
	      // If the servlet path does not occur in the URL, index is -1 and substring throws
	      // StringIndexOutOfBoundsException, which callers do not catch.
	      return fullpath.substring(0, index);
	}

}
