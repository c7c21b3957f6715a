/*
 * Wraps the remote meeting service's JSON endpoints in static calls that each build a request URL,
 * send it through getURLResponse and return the raw response text. Private endpoints need the API
 * key and a user ticket, which appendKeyAndTicket adds. Public ones carry the key in their base
 * URL and take only a meeting key. Create, edit and invite requests set sendMail=no and, on a
 * non-blank response, start a SendMeetingLink that builds and despatches the mails itself on a
 * timer thread. Every request error is caught, and most calls then return an empty string.
 */
package com.util;

public class MeetingsMgr
{
	/**
	 * Used by every URL below. Public endpoints embed it directly and private ones get it through
	 * appendKeyAndTicket.
	 */
	private static String apikey = ZohoUtil.API_KEY;
	private static String serverName = "https://meeting.zoho.com/";
	
	/**
	 * Private endpoint bases end without a query string, because appendKeyAndTicket supplies the
	 * first '?' parameter.
	 */
	private static String getMyMeetingsURL = serverName + "api/private/json/meetings/getMeetingList";
	private static String getInvitedMeetingsURL = serverName + "api/private/json/meetings/getInvitedMeetingList";
	/**
	 * Public endpoints already hold '?apikey=', so their callers add the meeting key with '&' and
	 * pass no ticket.
	 */
	private static String getMeetingDetailsURL = serverName + "api/public/json/meetings/getMeetingDetails?apikey=" + apikey;
	private static String getMeetingStatusURL = serverName + "api/public/json/meetings/getMeetingStatus?apikey=" + apikey;
	private static String createMeetingURL = serverName + "api/private/json/meetings/createMeeting";
	private static String deleteMeetingURL = serverName + "api/private/json/meetings/deleteMeeting";
	private static String stopMeetingURL = serverName + "api/public/json/meetings/stopMeeting?apikey=" + apikey;
	
	private static String getTimezoneURL = serverName + "api/private/json/meetings/getTimeZone";
	private static String setTimezoneURL = serverName + "api/private/json/meetings/setTimeZone";
	
	private static String inviteMeetingURL = serverName 
											+ "api/private/json/meetings/inviteParticipant";
		
	private static String downloadZipURL = serverName + "api/public/json/meetings/getZipPath?apikey=" + apikey;
	
	private static String editMeetingURL = serverName + "api/private/json/meetings/updateMeeting";
	
	/**
	 * Sent as source on create and as productName on the zip path request.
	 */
	private static String productName = "assist";
	
	/**
	 * Lists the ticket owner's meetings. It returns the raw response, or an empty string if the
	 * request throws.
	 */
	public static String getAllMyMeetings(String ticket)
	{
		String URL = appendKeyAndTicket(getMyMeetingsURL, ticket);
		String messageCode = "";
		
		try 
		{
			messageCode = ZohoUtil.getURLResponse(URL, "GET", null);
		}
		catch (Exception e) 
		{
			sop("getAllMyMeetings:Exception:ticket ::" + ticket + "*** URL::" + URL + 
					"*** response::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		return messageCode;
	}
	
	/**
	 * Same flow as getAllMyMeetings, against the endpoint for meetings the ticket owner is invited
	 * to.
	 */
	public static String getAllInvitedMeetings(String ticket)
	{
		String URL = appendKeyAndTicket(getInvitedMeetingsURL, ticket);
		String messageCode = "";
		
		try 
		{
			messageCode = ZohoUtil.getURLResponse(URL, "GET",
																			null);
		}
		catch (Exception e) 
		{
			sop("getAllInvitedMeetings:Exception:ticket ::" + ticket + "*** URL::" + URL + 
					"*** response::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		return messageCode;
	}
	
	/**
	 * Updates a meeting on the service, then starts mails that treat new and unchanged recipients
	 * differently. The request uses time while the mails show mailTime, and the existing* values
	 * are used only by SendMeetingLink for comparison. participants must be non-null because trim
	 * runs outside the try. Returns the raw response, or an empty string when the call throws.
	 */
	public static String editMeeting(String ticket, String topic, String time, String agenda, 
			String presenter, String participants, String control, String timezone, String thisUser, 
			String mailTime, String meetingKey, String existingParticipants, String existingPresenter,
			String existingTopic, String existingTime, String path)
	{
		sop("editMeeting::topic:" + topic + "**time:" + time + "**agenda:" + agenda 
				+ "**" + "presenter:" + presenter 
				+ "**participants::" + participants 
				+ "**control:" + control 
				+ "**timeZone::" + timezone 
				+ "**userName::" + thisUser + "**" + "mailTime:" + mailTime
				+ "***meetingKey:" + meetingKey + "**"
				+ "existingPartiicipants::" + existingParticipants + "***"
				+ "extPresenter:" + existingPresenter + "**" + "extTopic:" + existingTopic + "**"
				+ "extTime:" + existingTime + "**", "Debug");
		
		String participantText = participants;
		if( !participantText.trim().equals("") ) 
		{
			participantText = participantText.replaceAll(",", ":,");
			participantText += ":";
		}
		
		// The URL is completed before the marker values are appended further down, so the request
		// carries only the new values.
		String completeURL = appendKeyAndTicket(editMeetingURL, ticket);
		
		completeURL = completeURL + "&topic=" + ZohoUtil.encode(topic) + "&meetingKey=" + ZohoUtil.encode(meetingKey) + 
						"&presenter=" + ZohoUtil.encode(presenter)
						+ "&participants=" + ZohoUtil.encode(participantText) + "&date=" + ZohoUtil.encode(time) + "&agenda=" + ZohoUtil.encode(agenda) + 
						"&skype=no&agentType=" + ZohoUtil.encode(control) + 
						"&sendMail=no";
		
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "POST", "");
			
			// Mails start only for a non-blank response, because SendMeetingLink picks its branch
			// by searching this text for the endpoint path.
			if(messageCode != null && !messageCode.trim().equals("") )
			{	
				// Previous values travel along behind markers so that SendMeetingLink can tell what changed
				participants += ":::existing_Participant:::" + existingParticipants;
				presenter += ":::existing_Presenter:::" + existingPresenter;
				topic += ":::123_existing_topic_123:::" + existingTopic;
				mailTime += ":::existing_Time:::" + existingTime;
				
				// The new object schedules itself at once on its own timer, so this method returns
				// without waiting for mail. participants here is the plain comma list without
				// colons, now followed by the marker and the old list.
				new SendMeetingLink(messageCode, presenter, participants, topic, mailTime, agenda,
										timezone, thisUser, meetingKey, path);
			}
		}
		catch (Exception e) 
		{
			sop("editMeeting::Exception:topic:" + topic + "**time:" + time + "**agenda:" + agenda 
					+ "**" + "presenter:" + presenter 
					+ "**participants::" + participants 
					+ "**control:" + control 
					+ "**timeZone::" + timezone  
					+ "**userName::" + thisUser + "**" + "mailTime:" + mailTime
					+ "***meetingKey:" + meetingKey + "**"
					+ "existingPartiicipants::" + existingParticipants + "***"
					+ "extPresenter:" + existingPresenter + "**" + "extTopic:" + existingTopic + "**"
					+ "extTime:" + existingTime + "**", "normal");
			sop("editMeeting:: Exception:URL:" + completeURL + "*** Response:" + messageCode + 
					"**", "normal");
			e.printStackTrace();
		}
		sop("editMeeting:: URL:" + completeURL + "*** Response:" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	
	/**
	 * Creates a meeting with the same colon-suffixed participant form as editMeeting and with
	 * source set to productName. No meeting key is passed on: SendMeetingLink pulls the key out of
	 * the create response and sends nothing if it finds none. Returns the raw response, or an
	 * empty string when the call throws.
	 */
	public static String createMeeting(String ticket, String topic, String time, String agenda, 
			String presenter, String participants, String control, String timezone, String thisUser, 
			String mailTime, String path)
	{
		sop("createMeeting::topic:" + topic + "**time:" + time + "**agenda:" + agenda 
				+ "**" + "presenter:" + presenter 
				+ "**participants::" + participants + "**control:" + control 
				+ "**timeZone::" + timezone + "**userName::" + thisUser + "**" + "mailTime:" 
				+ mailTime + "***"
				, "Debug");
		
		String participantText = participants;		
		if( !participantText.trim().equals("") ) 
		{
			participantText = participantText.replaceAll(",", ":,");
			participantText += ":";
		}
		
		String completeURL = appendKeyAndTicket(createMeetingURL, ticket);
		
		completeURL = completeURL + "&topic=" + ZohoUtil.encode(topic) + "&presenter=" + ZohoUtil.encode(presenter)
						+ "&participants=" + ZohoUtil.encode(participantText) + "&source=" + productName + "&date=" + ZohoUtil.encode(time)
						+ "&agenda=" + ZohoUtil.encode(agenda) + "&skype=no"
						+ "&agentType=" + ZohoUtil.encode(control) + "&sendMail=no";
		
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "POST", "");
			if(messageCode != null && !messageCode.trim().equals("") )
			{
				new SendMeetingLink(messageCode, presenter, participants, topic, 
									mailTime, agenda, timezone, thisUser, "", path);
			}
		}
		catch (Exception e) 
		{
			sop("createMeeting:Exception:topic:" + topic + "**time:" 
					+ time + "**agenda:" + agenda + "**" + "presenter:" + presenter 
					+ "**participants::" + participants + "**control:" + control 
					+ "**timeZone::" + timezone + "**userName::" + thisUser + "**" +
					"mailTime:" + mailTime + "***", "normal");
			sop("createMeeting:Exception: URL:" + completeURL + "*** Response:" + messageCode + 
					"**", "normal");
			e.printStackTrace();
		}
		sop("createMeeting:: URL:" + completeURL + "*** Response:" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Deletes a meeting with a POST. The meeting key is appended as given.
	 */
	public static String deleteMeeting(String ticket, String meetingKey)
	{
		String URL = appendKeyAndTicket(deleteMeetingURL, ticket);
		String completeURL = URL + "&meetingKey=" + meetingKey;
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "POST", "");
		}
		catch (Exception e)
		{
			sop("deleteMeeting:Excepiton: completeURL:" + completeURL + 
					"** respone:" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		sop("deleteMeeting:: completeURL:" + completeURL + 
				"** respone:" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Public call that needs only the meeting key, no ticket. Returns the raw details response, or
	 * an empty string if the request throws.
	 */
	public static String getMeetingDetails(String meetingKey)
	{
		String completeURL = getMeetingDetailsURL + "&meetingKey=" + meetingKey;
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "GET",
																		null);
		}
		catch (Exception e) 
		{			
			sop("getMeetingDetails: Exception:*** URL::" + completeURL + 
					"*** response::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		sop("getMeetingDetails: Exception:*** URL::" + completeURL + 
				"*** response::" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Same pattern as getMeetingDetails, against the status endpoint.
	 */
	public static String getMeetingStatus(String meetingKey)
	{
		String completeURL = getMeetingStatusURL + "&meetingKey=" + meetingKey;
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "GET", 
													null);
		}
		catch (Exception e) 
		{			
			sop("getMeetingStatus: Exception*** URL::" + completeURL + "*** response::" + 
					messageCode + "**", "normal");
			e.printStackTrace();
		}
		sop("getMeetingStatus: *** URL::" + completeURL + 
				"*** response::" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Stops a meeting through a GET on the public endpoint, keyed by meeting key alone.
	 */
	public static String stopMeeting(String meetingKey)
	{
		String completeURL = stopMeetingURL + "&meetingKey=" + meetingKey;
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "GET",
																	null);
		}
		catch (Exception e) 
		{
			sop("stopMeeting: *** Excepiton:URL::" + completeURL + 
					"*** response::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		sop("stopMeeting: *** URL::" + completeURL + 
				"*** response::" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * offset is sent as offsetHr. The argument order is (ticket, offset), the reverse of
	 * setTimezone.
	 */
	public static String getTimezone(String ticket, String offset)
	{
		String URL = appendKeyAndTicket(getTimezoneURL, ticket);
		String completeURL = URL + "&offsetHr=" + offset;
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "GET",
																			null);
		}
		catch (Exception e) 
		{
			sop("getTimezone:: Exception: URL::" + completeURL + 
					"** respone::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		sop("getTimezone:: URL::" + completeURL + 
				"** respone::" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Takes (offset, ticket), the reverse of getTimezone, and posts offset as userTimeZone.
	 */
	public static String setTimezone(String offset, String ticket)
	{
		String URL = appendKeyAndTicket(setTimezoneURL, ticket);
		String completeURL = URL + "&userTimeZone=" + offset;
		String messageCode = "";
		try 
		{
			messageCode = ZohoUtil.getURLResponse(completeURL, "POST",
																			"");
		}
		catch (Exception e) 
		{
			sop("setTimezone URL:Exception:" + completeURL + 
					"** respone::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		sop("setTimezone URL::" + completeURL + 
				"** respone::" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Invites the given addresses to an existing meeting and starts invitation mails, with time
	 * passed as the time shown in them. The result is a JSON object that pairs the emails with the
	 * service response, so callers get a JSON object even when the request fails.
	 */
	public static String inviteMeeting(String meetingKey, String ticket, String emails, String topic, 
										String time, String agenda,  
										String thisUser, String timezone, String presenter,
										String path)
	{
		String messageCode = "";
		try
		{
			String URL = appendKeyAndTicket(inviteMeetingURL, ticket);
			String completeURL = URL + "&meetingKey=" + meetingKey + "&inviteeMailId=" + 
								emails + "&sendMail=no";	
			
			// A failed request is swallowed here and leaves messageCode empty. The check below
			// then puts an empty object in its place.
			try
			{
				messageCode = ZohoUtil.getURLResponse(completeURL, "POST", "");
				
				if(messageCode != null && !messageCode.trim().equals("") )
				{
					new SendMeetingLink(messageCode, presenter, emails, topic, time, agenda, timezone, thisUser, meetingKey, path);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			sop("inviteMeeting emails:Excepiton:" + emails + 
					"** respone::" + messageCode + "**", "normal");
			e.printStackTrace();
		}
		
		// A null or blank response becomes "{}" so that the value embedded below is still a JSON
		// object.
		if(messageCode == null || messageCode.trim().equals(""))
		{
			messageCode = "{}";
		}
		
		// emails is escaped for backslash and double quote so that it forms a JSON string. The
		// response is inserted raw. Example: emails a@x with no response gives the emails field
		// "a@x" and {} as the response field.
		messageCode = "{\"emails\":\"" + String.valueOf(emails).replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"zohoResp\":" + messageCode + "}";
		
		sop("inviteMeeting emails::" + emails + "** respone::" + messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Requests the zip path for a meeting, tagged with productName, and returns the raw response.
	 */
	public static String getDownloadZipURL(String meetingKey)
	{
		String messageCode = "";
		String URL = downloadZipURL;
		try
		{
			URL = URL + "&meetingKey=" + meetingKey + "&productName=" + productName;
			messageCode = ZohoUtil.getURLResponse(URL, "GET", null);
		}
		catch(Exception e)
		{
			sop("getDownloadZipURL:Exception:completeURL:" + URL + ":::::::::response::" + 
					messageCode + "**", "normal");
			e.printStackTrace();
		}
		
		sop("getDownloadZipURL::completeURL:" + URL + ":::::::::response::" + 
					messageCode + "**", "Debug");
		return messageCode;
	}
	
	/**
	 * Starts the query string, so only bases with no '?' of their own may be passed. ticket is
	 * appended as given.
	 */
	private static String appendKeyAndTicket(String URL, String ticket)
	{
		return URL + "?apikey=" + apikey + "&ticket=" + ticket;
	}
	
	/**
	 * Every log call in this class ends here and is dropped, so the level values have no effect.
	 */
	private static void sop(String data, String level)
	{
		// logging is disabled
	}
}
