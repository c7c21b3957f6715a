/*
 * Builds meeting invitation and update mail bodies and hands each one to despatch on a background
 * timer thread, which starts as soon as the object is constructed. run chooses its case by
 * searching the service response for an endpoint path. For create, it mails the presenter and then
 * the participants. For invite, it mails the participants only after a success reply. For update,
 * it compares the new and previous values that MeetingsMgr.editMeeting packed with markers,
 * sending update notices to recipients who were kept and invitations to those who were added.
 * getContent renders each HTML body from the object's fields, with every inserted value escaped by
 * escapeHtml.
 */
package com.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SendMeetingLink extends TimerTask
{
	private MailUtil mu = new MailUtil();
	private String response = "";
	private String participantsList = "";
	private String topic = "";
	private String ddate = "";
	private String ttime = "";
	private String agenda = "";
	private String presenter = "";
	/**
	 * Starts as the caller's key. In the create case it is replaced by the key parsed from the
	 * response, and it feeds the link in every mail.
	 */
	private String meetingKey = "";
	private String thisUser = "";
	private String timezone = "";
	private String path = "";
	/**
	 * Each instance owns a timer that holds only this one task.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Scheduling with delay 0 comes last, after every field is set, because run may start on the
	 * timer thread at once.
	 */
	public SendMeetingLink(String response, String presenter, String participantsList, 
			String topic, String ttime, String agenda, String timezone, String thisUser,
			String meetingKey, String path)
	{
		this.response = response;
		this.presenter = presenter;
		this.participantsList = participantsList;
		this.topic = topic;
		this.ttime = ttime;
		this.agenda = agenda;
		this.thisUser = thisUser;
		this.meetingKey = meetingKey;
		this.timezone = timezone;
		this.path = path;
		timer.schedule(this, 0);
	}
			
	public void run()
	{
		try
		{
			// This default subject is rebuilt after the branches because the update case replaces
			// topic with its new value.
			String subject = "ZohoConnect Meeting Invite: " + this.topic;
			
			String contentType = "text/html";
			String fromName = "ZohoConnect";
			String operation = " has invited you for a virtual meeting";
			
			// The case is picked by searching the response for the endpoint path. A response that
			// matches none goes straight to the participant invitations below.
			if(response.indexOf("/api/private/json/meetings/createMeeting") != -1)
			{	
				// The create call passes an empty key, so the key must come from the response.
				// Without one, no mail at all is sent.
				setMeetingKey();
				if( this.meetingKey == null || this.meetingKey.trim().equals("") )
				{
					sop("Received an invalid meetingKey in the response:" + response + 
							"*** meetingKey:" + meetingKey, "normal");
					return ;
				}
				
				String text = getContent(this.presenter, "presenter", operation);
				try
				{
					mu.despatch(subject, this.presenter, text, contentType, fromName);
				}
				catch(Exception e)
				{
						sop("Exception while sending meeting mail to the presenter:" + presenter + 
								"*******Topic:" + topic, "normal");
						e.printStackTrace();
				}
			}
			else if(response.indexOf("/api/private/json/meetings/inviteParticipant") != -1)
			{	
				// Invitations go out only when the reply holds both a result field and the
				// Participant Invited text. Otherwise run returns with nothing sent.
				if(response.indexOf("\"result\"") == -1 || 
						response.indexOf("\"Participant Invited\"") == -1)	return;				
			}
			else if(response.indexOf("/api/private/json/meetings/updateMeeting") != -1)
			{	
				// Split the new values from the previous ones appended by MeetingsMgr.editMeeting
				String sep = ":::123_existing_topic_123:::";
				// Index 0 is the new value and index 1 the old one. topic is reset to the new
				// value before getContent reads it.
				String nt = this.topic.split(sep)[0];
				String et = this.topic.split(sep)[1];
				this.topic = nt;
				
				sep =  ":::existing_Time:::";
				nt = this.ttime.split(sep)[0];
				String existingTime = this.ttime.split(sep)[1];
				this.ttime = nt;
				// Only the part of the old time before the first comma is shown: "X, Y" gives "X".
				String createdOn = existingTime.split(",")[0];
				
				
				String newT = et + " created on " + createdOn + " - modified";
				String updateSubject = "ZohoConnect Meeting - Meeting Updated: " + newT;
				String updateOperation = " has updated the virtual meeting, " + newT;
				
				sep = ":::existing_Presenter:::";
				int l = sep.length();
				
				// Presenter and participants are split with indexOf and substring, so an empty old
				// value still yields an empty string. Example: "p@a:::existing_Presenter:::q@b"
				// gives np "p@a" and ep "q@b".
				int pos = this.presenter.indexOf(sep);				
				String np = this.presenter.substring(0, pos);
				String ep = this.presenter.substring(pos+l);
			
				String text = "";
				this.presenter = np;
				
				// A new presenter gets an invitation, an unchanged one gets the update notice
				String presenterSubject;
				if(!np.equals(ep))
				{
					text = getContent(np, "presenter", operation);
					presenterSubject = "ZohoConnect Meeting Invite: " + this.topic;
				}
				else
				{
					text = getContent(np, "presenter", updateOperation);
					presenterSubject = updateSubject;
				}
				try
				{
					mu.despatch(presenterSubject, np, text, contentType, fromName);
				}
				catch(Exception e)
				{
						sop("Exception while sending meeting mail to the presenter:" + presenter + 
								"*******Topic:" + topic, "normal");
						e.printStackTrace();
				}
				
				
				
				sep = ":::existing_Participant:::";
				
				l = sep.length();				 
				pos = this.participantsList.indexOf(sep);
				
				// nep is the new participant list, and ep is reused for the old one.
				String nep = this.participantsList.substring(0, pos);
				ep = this.participantsList.substring(pos+l);
				
				// With no new participants nothing more is sent. The presenter mail above has
				// already gone out.
				if(nep == null || nep.trim().equals(""))
					return;								
				
				String[] plist = nep.split(",");
				int eleCount = plist.length;
				// v keeps the new participants in their order, with duplicates dropped.
				Vector v = new Vector();
				
				for(int index=0; index<eleCount; index++)
				{
					if(!v.contains(plist[index]))
						v.add(plist[index]);
				}
				
				// Participants already invited get the update notice; the rest are left for a fresh invitation
				if(ep != null && !ep.trim().equals(""))
				{
					// Matching is exact string equality, so a difference in spacing or case counts
					// as a new participant. Example: new "a,b,c" and old "b,d" give b an update
					// notice, leave a and c in v for invitations, and send nothing to d.
					String[] repList = ep.split(",");
					eleCount = repList.length;				
					
					String currPar = "";
					
					for(int index=0; index<eleCount; index++)
					{
						currPar = repList[index];						
						if(currPar != null && !currPar.trim().equals(""))
						{
							if(v.contains(currPar))
							{
								// Removing the entry on its first match means a name listed twice
								// in the old list gets only one notice.
								v.remove(currPar);
								text = getContent(currPar, "participant", 
										updateOperation);
								
								try
								{
									mu.despatch(updateSubject, currPar, text, contentType, fromName);
								}
								catch(Exception e)
								{
										sop("Exception while sending meeting mail to the participant:" + currPar + 
												"** Topic:" + topic, "normal");
										e.printStackTrace();
								}
								
							}
						}
					}
				}
				
				// What remains in v is joined back into participantsList, skipping blank entries,
				// for the invitation loop below.
				if(v.isEmpty() || v.size() == 0)
				{
					participantsList = "";
				}
				else
				{
					participantsList = "";
					for(int index=0; index<v.size(); index++)
					{
						if( participantsList.trim().equals("") )
							participantsList = v.get(index).toString();
						else if( !v.get(index).toString().trim().equals("") )
						{
							participantsList += "," + v.get(index).toString(); 
						}
					}
				}
			}
			
			// All cases end here: every address left in participantsList gets an invitation with
			// the join link.
			subject = "ZohoConnect Meeting Invite: " + this.topic;
			String[] elements = participantsList.split(",");
			int participantsSize = elements.length;
			
			if(participantsSize > 0)
			{
				String currParticipant = "";
				for(int i = 0; i < participantsSize; i++)
				{
					currParticipant = elements[i];					
					
					// Blank entries left by stray commas are skipped.
					if( currParticipant.trim().equals("") )	continue;
					
					
					String text = getContent(currParticipant, "participant", operation);					
					try
					{
						mu.despatch(subject, currParticipant, text, contentType, fromName);
					}
					catch(Exception e)
					{
							sop("Exception while sending meeting mail to the participant:" + currParticipant + 
									"** Topic:" + topic, "normal");
							e.printStackTrace();
					}
				}
			}
		}
		catch(Exception e)
		{
			sop("Exception in sending meeting mail::topic:*" + this.topic + 
					"topic", "normal");
			e.printStackTrace();
		}
		finally
		{
			// one mail batch a timer: its thread ends with the batch
			timer.cancel();
		}
	}
	
	/**
	 * The link is path plus the meeting view page and the meeting key. Participants get
	 * operation=join and presenters get operation=start; any other role gets neither and an empty
	 * link word. topic, ttime, presenter and meetingKey are read from the fields, so run must
	 * strip the markers before calling this.
	 */
	private String getContent(String who, String role, String operation)
	{
		String URL = this.path + "/jsp/meetingview.jsp?key=" + this.meetingKey;
		
		String pageName = "";
		
		if(role.equals("participant"))
		{
			URL += "&operation=join";
			pageName = "join";
		}
		else if(role.equals("presenter"))
		{
			URL += "&operation=start";
			pageName = "start";
		}
		
		String text = "<table style=\"font-face: Arial,Geneva,Helvetica,Swiss," + 
									"SunSans-Regular\"><tr><td>Dear " + escapeHtml(who) + ",</td></tr>" + 
									"<tr><td>" +
									"<br> <b>" + escapeHtml(this.thisUser) + "</b> " + 
											escapeHtml(operation) + 
											". Here is your access details.<br><br>" +
									"<table border=\"0\" cellpadding=\"10\" cellspacing=\"0\" width=\"100%\">" + 
									"<tbody><tr height=\"100\">" + 
									"<td height=\"86\" width=\"30\"><br></td>" + 
									"<td style=\"border: 1px solid rgb(204, 204, 204); background-color: rgb(244, 244, 244);" +  
									"\" height=\"86\" width=\"520\">"+
									"<table align=\"center\" border=\"0\" cellpadding=\"3\" cellspacing=\"2\" width=\"95%\">" +
									"<tbody>" + 
									"<tr>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
												"SunSans-Regular\" size=\"2\">Topic:</font></td>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
												"SunSans-Regular\" size=\"2\">" + 
													escapeHtml(this.topic) + 
									"</font></td>" + 
									"</tr>" + 
									"<tr>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
												"SunSans-Regular\" size=\"2\">Time:</font></td>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
													"SunSans-Regular\" size=\"2\">" + 
													escapeHtml(this.ttime) + "&nbsp;" + escapeHtml(this.timezone) + 
									"</font></td>" + 
									"</tr>" + 
									"<tr>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
												"SunSans-Regular\" size=\"2\">Agenda:</font></td>" + 
									"<td>" + escapeHtml(this.agenda) + "</td>" + 
									"</tr>" + 
									"<tr>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
												"SunSans-Regular\" size=\"2\">Presenter:</font></td>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
													"SunSans-Regular\" size=\"2\"><a " + 
									"   href=\"mailto:" + escapeHtml(this.presenter) + "\">" + 
													escapeHtml(this.presenter) + "</a></font></td>" + 
									"</tr>" + 
									"<tr>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
												"SunSans-Regular\" size=\"2\">MeetingKey:</font></td>" + 
									"<td><fontface=\"Arial,Geneva,Helvetica,Swiss," + 
													"SunSans-Regular\" size=\"2\">" + escapeHtml(this.meetingKey) + 
									"</font></td>" + 
									"</tr>" + 
									"<tr>" + 
									"<td colspan=\"2\"><fontface=\"Arial,Geneva," + 
												"Helvetica,Swiss,SunSans-Regular\" size=\"2\">" + 
									"<a href=\"" + escapeHtml(URL) + 
													"\">Click here to " + pageName + " meeting</a></font></td>" + 
									"</tr>" + 
									"</tbody>" + 
									"</table>" +
									"</td>" + 
									"<td height=\"86\"><br></td>" + 
									"</tr>" + 
									"</tbody>" + 
									"</table><br>" +
									"Please contact " + escapeHtml(this.thisUser) + 
											" for further details and clarifications.<br><br><br>" + 
									"Thanks,<br><br>ZohoConnect Team<br><br>" +
									"</td></tr>" + 
								"</table>"; 
		
		return text;
	}
	
	/**
	 * Replaces the five HTML special characters with entities, and null prints as "null". Example:
	 * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Takes the text between meetingKey":" and the next double quote, so ..."meetingKey":"k1",...
	 * gives k1. With no match or a blank response, the key is left unchanged.
	 */
	private void setMeetingKey()
	{
		if(this.response != null && !this.response.trim().equals("") )
		{
			String sep = "meetingKey\":\"";
			int pos = this.response.indexOf(sep);
			int len = sep.length();
			
			if(pos != -1)
				this.meetingKey = this.response.substring(pos + len).split("\"")[0];
		}
	}
	/**
	 * Log calls end here and are dropped.
	 */
	private void sop(String data, String level)
	{
		// logging is disabled
	}
}
