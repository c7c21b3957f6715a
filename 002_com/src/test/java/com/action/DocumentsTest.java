package com.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DocumentsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		WebApp.start();
	}

	private static String documents(String... query) throws Exception
	{
		return WebApp.get("/documents.do", query);
	}

	private static String stopSharing(String type, String docId, String mailId) throws Exception
	{
		return documents("method", "revertSharing", "type", type, "docId", docId, "mailId", mailId, "access", "read", "apiTicket", "T-ALICE");
	}

	@Test
	void documentsPageOpens() throws Exception
	{
		assertTrue(documents("method", "forwardToDocumentsPage").contains("<h1>Documents</h1>"));
		assertTrue(documents().contains("<h1>Documents</h1>"));
	}

	@Test
	void myDocumentsListsAllThreeKindsInOneXml() throws Exception
	{
		String xml = documents("method", "getCompleteDocsList", "apiTicket", "T-ALICE");
		assertTrue(xml.contains("<result><documents><document id=\"1001\" name=\"Project plan\""), xml);
		assertTrue(xml.contains("name=\"Budget\"") && xml.contains("name=\"Kick-off\"") && !xml.contains("ErrorResponseFor"), xml);
		assertEquals("[]", WebApp.inTheClear().toString());
	}

	@Test
	void myDocumentsArePagedByStartFromAndLimit() throws Exception
	{
		String xml = documents("method", "getCompleteDocsList", "apiTicket", "T-ALICE", "start-from", "1", "limit", "1");
		assertTrue(xml.contains("name=\"Minutes\"") && !xml.contains("name=\"Project plan\"") && !xml.contains("name=\"Budget\""), xml);
	}

	@Test
	void aKindThatFailsIsNamedInErrorResponseFor() throws Exception
	{
		String xml = documents("method", "getCompleteDocsList", "apiTicket", "T-CAROL");
		assertTrue(xml.contains("<ErrorResponseFor services=\"Workbooks\"/>") && xml.contains("name=\"Roadmap\""), xml);
	}

	@Test
	void withoutATicketMyDocumentsAreThoseOfTheUserTheHomePageKeptInTheSession() throws Exception
	{
		assertTrue(documents("method", "getCompleteDocsList").contains("<ErrorResponseFor services=\"Documents,Workbooks,Presentations\"/>"));
		HttpURLConnection home = WebApp.open("/home.do", "ticket", "T-BOB");
		WebApp.body(home);
		HttpURLConnection list = WebApp.open("/documents.do", "method", "getCompleteDocsList");
		list.setRequestProperty("Cookie", home.getHeaderField("Set-Cookie").split(";")[0]);
		String xml = WebApp.body(list);
		assertTrue(xml.contains("name=\"Travel notes\"") && !xml.contains("name=\"Project plan\""), xml);
	}

	@Test
	void documentsSharedWithMeListsAllThreeKinds() throws Exception
	{
		String xml = documents("method", "getSharedDocsList", "apiTicket", "T-BOB");
		assertTrue(xml.contains("name=\"Project plan\"") && xml.contains("name=\"Budget\"") && xml.contains("<presentations/>"), xml);
	}

	@Test
	void sharedDocumentReachesTheOtherUser() throws Exception
	{
		String json = documents("method", "shareDocument", "type", "document", "docId", "1002", "readOnly", "carol@mail.example",
				"edit", "", "userName", "alice", "apiTicket", "T-ALICE");
		assertTrue(json.startsWith("[{\"type\":\"writer\"},{\"readonly\":") && json.contains("\"carol@mail.example\":\"read\""), json);
		assertTrue(documents("method", "getSharedDocsList", "apiTicket", "T-CAROL").contains("name=\"Minutes\""));
	}

	@Test
	void stopSharingSucceedsOnce() throws Exception
	{
		assertTrue(stopSharing("presentation", "3001", "carol@mail.example").contains("\"result\":\"success\""));
		assertTrue(stopSharing("presentation", "3001", "carol@mail.example").contains("\"result\":\"failure\""));
	}

	@Test
	void stopSharingForAUserTheDocumentWasNeverSharedWithFails() throws Exception
	{
		assertEquals("{\"docId\":\"1001\",\"mailId\":\"nobody@mail.example\",\"access\":\"read\",\"result\":\"failure\"}",
				stopSharing("document", "1001", "nobody@mail.example").trim());
	}

	@Test
	void editorPageFramesTheEditorUrl() throws Exception
	{
		String page = documents("method", "getEditorPage", "docType", "presentation", "docId", "3001", "docName", "Kick-off", "apiTicket", "T-ALICE");
		assertTrue(page.contains("<iframe src=\"http://show.") && page.contains("/Edit.do?P_ID=3001&TP=true&ticket=T-ALICE\""), page);
	}

	@Test
	void sheetPreviewGivesThePreviewUrl() throws Exception
	{
		String url = documents("method", "getSheetPreview", "docId", "2001", "apiTicket", "T-ALICE");
		assertTrue(url.contains("/open.do?export=html&prt=preview&docid=2001&ticket=T-ALICE"), url);
	}

	@Test
	void documentContentIsTheServicesXml() throws Exception
	{
		String xml = documents("method", "getDocContent", "docType", "document", "docId", "1001", "apiTicket", "T-ALICE");
		assertTrue(xml.contains("<result><content>Milestones for the first quarter.</content></result>"), xml);
	}

	@Test
	void newDocumentOpensTheEditorPageWithTheNewDocumentUrl() throws Exception
	{
		String page = documents("method", "getNewDoc", "docType", "presentation", "apiTicket", "T-ALICE");
		assertTrue(page.contains("<iframe src=\"http://show.") && page.contains("/New.do?NEW_DOC=true&TP=true&ticket=T-ALICE\""), page);
	}

	@Test
	void deleteAnswersForEachDocumentAndAnUnknownOneFails() throws Exception
	{
		assertEquals("[{docId:\"2002\",result:\"success\",docType:\"workbook\"},{docId:\"9999\",result:\"failure\",docType:\"document\"}]",
				documents("method", "deleteDoc", "docParams", "2002_workbook,9999_document", "apiTicket", "T-BOB").trim());
		assertFalse(documents("method", "getCompleteDocsList", "apiTicket", "T-BOB").contains("name=\"Expenses\""));
	}

	@Test
	void documentCountIsTheServicesCount() throws Exception
	{
		String xml = documents("method", "getDocCount", "docType", "presentation", "apiTicket", "T-ALICE");
		assertTrue(xml.contains("<result><count>1</count></result>"), xml);
	}
}
