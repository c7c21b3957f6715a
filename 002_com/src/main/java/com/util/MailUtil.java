package com.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailUtil
{
	/**
	 * Sends one mail to <code>to</code> through the SMTP server named in userSettings.conf
	 * (mailHost, mailPort), from the address mailFrom shown under <code>fromName</code>.
	 */
	public void despatch(String subject, String to, String text, String contentType, String fromName) throws Exception
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", URLDataHandler.getUserProperty("mailHost"));
		props.put("mail.smtp.port", URLDataHandler.getUserProperty("mailPort"));
		
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(URLDataHandler.getUserProperty("mailFrom"), fromName));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setContent(text, contentType);
		Transport.send(message);
	}
}
