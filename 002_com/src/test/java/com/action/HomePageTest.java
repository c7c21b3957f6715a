package com.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.util.URLDataHandler;

class HomePageTest
{
	@BeforeAll
	static void start() throws Exception
	{
		WebApp.start();
	}

	@Test
	void homePageShowsTheSignedInUsersLoginIdAndEMail() throws Exception
	{
		String page = WebApp.get("/home.do", "ticket", "T-ALICE");
		assertTrue(page.contains("Login id: alice</p>") && page.contains("E-mail: alice@mail.example</p>"), page);
		assertTrue(page.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">"), page);
	}

	@Test
	void homePageTakesTheTicketFromTheCookieAndSignInFailsForAnUnknownOne() throws Exception
	{
		HttpURLConnection byCookie = WebApp.open("/home.do");
		byCookie.setRequestProperty("Cookie", "IAMTICKET=T-BOB");
		assertTrue(WebApp.body(byCookie).contains("Login id: bob</p>"));
		String unknown = WebApp.get("/home.do", "ticket", "T-NOBODY");
		assertTrue(unknown.contains("<h1>Sign-in failed</h1>") && !unknown.contains("Login id"), unknown);
	}

	@Test
	void proxyCredentialsGoToTheProxysOwnChallengeAlone() throws Exception
	{
		WebApp.get("/home.do", "ticket", "T-ALICE");
		assertEquals("portal", Authenticator.requestPasswordAuthentication("localhost", null, 3128, "http", "stand-in", "basic", null,
				RequestorType.PROXY).getUserName());
		assertNull(Authenticator.requestPasswordAuthentication("meeting.zoho.com", null, 443, "https", "stand-in", "basic", null,
				RequestorType.SERVER));
		assertNull(Authenticator.requestPasswordAuthentication("localhost", null, 3128, "http", "other", "basic", null, RequestorType.PROXY));
	}

	@Test
	void meetingLinkPageNamesTheKeyAndTheOperation() throws Exception
	{
		String page = WebApp.get("/jsp/meetingview.jsp", "key", "100000042", "operation", "join");
		assertTrue(page.contains("Meeting key: 100000042") && page.contains("Operation: join"), page);
	}

	@Test
	void urlCheckFromTheCommandLinePrintsTheResponseAndItsStatus() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			URLDataHandler.main(new String[] {"GET"});
		}
		finally
		{
			System.setOut(out);
		}
		String response = printed.toString().substring(printed.toString().lastIndexOf("response:"));
		assertTrue(response.contains("name=\"Project plan\"") && response.contains("statusCode=200"), response);
	}

	@Test
	void aServiceThatDoesNotAnswerIsGivenUpAfterTheConfiguredRequestTimeout() throws Exception
	{
		Properties settings = URLDataHandler.getUserSettings();
		String port = settings.getProperty("port"), timeout = settings.getProperty("requestTimeout");
		try (ServerSocket silent = new ServerSocket(0))
		{
			settings.setProperty("port", String.valueOf(silent.getLocalPort()));
			settings.setProperty("requestTimeout", "500");
			HttpURLConnection count = WebApp.open("/documents.do", "method", "getDocCount", "docType", "document", "apiTicket", "T-ALICE");
			count.setReadTimeout(5000);
			assertEquals("", WebApp.body(count).trim());
		}
		finally
		{
			settings.setProperty("port", port);
			settings.setProperty("requestTimeout", timeout);
		}
	}
}
