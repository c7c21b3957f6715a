package com.action;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import stubs.StandIn;

/**
 * Test helper: starts, once for all tests, the stand-in of stubs/ as the remote side and the web
 * app as web.xml and struts-config.xml wire it, on an embedded Jetty with JSP; then calls it as a
 * browser does.
 */
final class WebApp
{
	private static StandIn standIn;
	private static String base;

	static synchronized void start() throws Exception
	{
		if (base != null)
			return;
		standIn = StandIn.start();
		Server server = new Server(0);
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** A request to the web app, not yet sent: the query's values are given in pairs and encoded. */
	static HttpURLConnection open(String path, String... query) throws Exception
	{
		StringBuilder url = new StringBuilder(base + path);
		for (int i = 0; i < query.length; i += 2)
			url.append(i == 0 ? "?" : "&").append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setReadTimeout(20000);
		return connection;
	}

	static String body(HttpURLConnection connection) throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream())
		{
			for (int c = in.read(); c != -1; c = in.read())
				body.write(c);
		}
		return body.toString("UTF-8");
	}

	static String get(String path, String... query) throws Exception
	{
		return body(open(path, query));
	}

	static String meetings(String... query) throws Exception
	{
		return get("/meetings.do", query);
	}

	/** The web app's answer to creating a meeting with the ticket given. */
	static String createMeetingAnswer(String ticket, String topic, String presenter, String participants) throws Exception
	{
		return meetings("method", "createMeeting", "apiTicket", ticket, "ttopic", topic, "ttime", "12/20/2026 10:00",
				"agenda", "Plans", "presenter", presenter, "participants", participants, "ct", "no", "timeZone", "GMT",
				"userName", "alice", "mailTime", "12/20/2026 10:00");
	}

	/** Creates a meeting of alice's through the web app and gives its key. */
	static String createMeeting(String topic, String presenter, String participants) throws Exception
	{
		String answer = createMeetingAnswer("T-ALICE", topic, presenter, participants);
		Matcher key = Pattern.compile("\"meetingKey\":\"(\\d+)\"").matcher(answer);
		if (!key.find())
			throw new AssertionError("no meeting key in " + answer);
		return key.group(1);
	}

	/** Host and path of each call that reached the stand-in with an apikey or a ticket in the clear. */
	static List<String> inTheClear()
	{
		return standIn.inTheClear;
	}

	/** Subject and body of each mail the SMTP stand-in received for the address, waiting up to ten seconds for count of them. */
	static List<String> mailsTo(String address, int count) throws Exception
	{
		List<String> mails = new ArrayList<>();
		for (int wait = 0; mails.size() < count && wait < 100; wait++)
		{
			Thread.sleep(100);
			mails.clear();
			for (MimeMessage mail : standIn.mail.getReceivedMessages())
			{
				if (mail.getRecipients(Message.RecipientType.TO)[0].toString().equals(address))
					mails.add(mail.getSubject() + " | " + mail.getContent());
			}
		}
		return mails;
	}
}
