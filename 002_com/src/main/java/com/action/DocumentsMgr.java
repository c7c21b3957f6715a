/*
 * Handles the document actions of a web UI, one Struts dispatch method per request type. Each
 * method reads request parameters and passes them to a static helper in com.util that does the
 * remote document work. Most methods write the helper's string result straight to the response
 * writer and return null, so Struts performs no forward. The page methods instead set an editorURL
 * request attribute or return a named mapping forward. Every method that writes a body catches any
 * exception, logs the parameters and stack trace to stdout, and then writes nothing to the client.
 * jsonEscape is shared by revertSharing and deleteDoc, which build their JSON by hand.
 */
package com.action;

import com.util.ZohoUtil;

import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction runs the public method whose name arrives in the request parameter configured on
 * the action mapping, so each handler keeps the Struts signature even when it ignores form and
 * response.
 */
public class DocumentsMgr extends DispatchAction {

	/**
	 * Cancels one user's sharing of a document and answers with a JSON object that echoes docId,
	 * mailId and access plus a result. For example, with mailId "a@x", a helper return of "a@x"
	 * gives "failure" and a return of "" gives "success".
	 */
	public ActionForward revertSharing(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docType = request.getParameter("type");
		String docId = request.getParameter("docId");
		String mailId = request.getParameter("mailId");
		String access = request.getParameter("access");

		System.out.println("DocumentsMgr:revertSharing:"
				+ "*****" + " docType:" + docType + "******"
				+ "docId:" + docId + "*****" + " mailId:" + mailId
				+ "*****" + " access:" + access + "***");
		try {
			String webResponse = "";
			String failedUsers = ZohoUtil.cancelShare(docId, docType, apiTicket,
					mailId);
			String result = "success";
			// cancelShare returns the users whose cancel failed; failure when that is the request's
			// mailId. A null return throws here and is caught below.
			if (failedUsers.equals(mailId))
				result = "failure";
			// Each echoed value goes through jsonEscape, so quotes or angle brackets in a
			// parameter cannot end the string. A missing parameter makes jsonEscape return null,
			// which the concatenation writes as the text null inside the quotes.
			webResponse = "{\"docId\":\"" + jsonEscape(docId)
					+ "\",\"mailId\":\"" + jsonEscape(mailId) + "\","
					+ "\"access\":\"" + jsonEscape(access)
					+ "\",\"result\":\"" + result + "\"}";
			
			System.out.println("DocumentsMgr:revertSharing:response:"+webResponse);
			StringBuffer msg = new StringBuffer();
			PrintWriter out = response.getWriter();
			msg.append(webResponse);
			response.setContentType("text/xml");
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out.println("DocumentsMgr:cancelSharing:"
					+ "*****" + " docType:" + docType + "******"
					+ "docId:" + docId + "*****" + " mailId:" + mailId
					+ "*****" + " access:" + access + "***");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Shares a document with read-only and editing users and writes the helper's reply unchanged.
	 */
	public ActionForward shareDocument(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String readOnlyUsers = request.getParameter("readOnly");
		String editUsers = request.getParameter("edit");
		String docType = request.getParameter("type");
		String docId = request.getParameter("docId");
		String userName = request.getParameter("userName");
		System.out.println("DocumentsMgr:shareDocument::"
				+ "***readOnlyUsers:" + readOnlyUsers
				+ "*** editUsers:" + editUsers + "*****docType:" + docType
				+ "**" + "docId::" + docId + "********" +"userName:"+ userName + "***");

		try {

			String jsonResponse = "";
			// The type picks the helper. "document" and "presentation" share one call, which also
			// receives docType. "workbook" uses the sheet call. Any other type leaves jsonResponse
			// empty, so the body is only the newline from println. A missing type throws
			// NullPointerException here, which the catch below logs.
			if (docType.equals("document") || docType.equals("presentation"))
				jsonResponse = ZohoUtil.shareWriterShowDoc(apiTicket,
						readOnlyUsers, editUsers, docId, userName, docType);
			else if (docType.equals("workbook"))
				jsonResponse = ZohoUtil.shareSheetDoc(apiTicket, readOnlyUsers,
						editUsers, docId, userName);
			StringBuffer msg = new StringBuffer();
			PrintWriter out = response.getWriter();
			msg.append(jsonResponse);
			response.setContentType("text/xml");
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out.println("DocumentsMgr:shareDocument::"
					+ "***readOnlyUsers:" + readOnlyUsers
					+ "*** editUsers:" + editUsers + "*****docType:" + docType
					+ "**" + "docId::" + docId + "********");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the helper's shared-documents listing for apiTicket exactly as returned.
	 */
	public ActionForward getSharedDocsList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		System.out.println("DocumentsMgr:getSharedDocsList***");
		try {
			StringBuffer msg = new StringBuffer();
			PrintWriter out = response.getWriter();
			msg.append(ZohoUtil.getSharedDoc(apiTicket));
			response.setContentType("text/xml");
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out.println("DocumentsMgr:getSharedDocsList***");
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Needs no parameters; only forwards to the showDocsList view.
	 */
	public ActionForward forwardToDocumentsPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		return mapping.findForward("showDocsList");
	}

	/**
	 * Pages through all documents. start-from and limit are passed on as raw strings, unparsed,
	 * and may be null.
	 */
	public ActionForward getCompleteDocsList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String startFrom = request.getParameter("start-from");
		String limit = request.getParameter("limit");
		String apiTicket = request.getParameter("apiTicket");
		// fall back to the ticket stored in the session
		if (apiTicket == null)
			apiTicket = String.valueOf(request.getSession().getAttribute(
					"apiTicket"));
		try {
			StringBuffer msg = new StringBuffer();
			PrintWriter out = response.getWriter();
			// When neither the request nor the session holds apiTicket, String.valueOf turns the
			// missing attribute into the text "null", and that text is what the helper receives.
			String docsList = ZohoUtil.getCompleteDocs(apiTicket,
					startFrom, limit);
			msg.append(docsList);
			response.setContentType("text/xml");
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out
					.println("DocumentsMgr:: getCompleteDocsList***Start-From::"
							+ startFrom
							+ "** Limit:"
							+ limit
							+ "*");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * DispatchAction calls this when the request names no method, so a bare request lands on the
	 * documents page.
	 */
	public ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		return forwardToDocumentsPage(mapping, form, request, response);
	}

	/**
	 * Builds the editor URL with the flag set to true and stores it as editorURL for the
	 * editorPage view. There is no try here, so a helper exception propagates to Struts.
	 */
	public ActionForward getEditorPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docId = request.getParameter("docId");
		String docType = request.getParameter("docType");
		String docName = request.getParameter("docName");
		System.out.println("DocumentsMgr::getEditorPage**DocID::" + docId
				+ "****  DocType::" + docType + "** DocName:" + docName);
		request.setAttribute("editorURL", ZohoUtil.getEditorURL(docType, docId,
				docName, true, apiTicket));

		return mapping.findForward("editorPage");
	}
	/**
	 * Writes the preview URL as the whole body. Unlike its neighbours, it sets no content type.
	 */
	public ActionForward getSheetPreview(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docId = request.getParameter("docId");
		String docType = request.getParameter("docType");
		String docName = request.getParameter("docName");
		try {
			StringBuffer msg = new StringBuffer();
			PrintWriter out = response.getWriter();
			String previewURL = ZohoUtil.getSheetPreviewURL(
					docType, docId, docName, apiTicket);
			msg.append(previewURL);
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out
					.println("DocumentsMgr::getSheetPreview**DocID::" + docId
							+ "****  DocType::" + docType + "** DocName:"
							+ docName);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Writes the helper's content for the given document as the response body.
	 */
	public ActionForward getDocContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docId = request.getParameter("docId");
		String docType = request.getParameter("docType");
		String docName = request.getParameter("docName");
		try {
			StringBuffer msg = new StringBuffer();
			PrintWriter out = response.getWriter();
			String content = ZohoUtil.getDocumentContent(docType,
					docId, docName, apiTicket);
			msg.append(content);
			response.setContentType("text/xml");
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out
					.println("DocumentsMgr::getDocContent**DocID::" + docId
							+ "****  DocType::" + docType + "** DocName:"
							+ docName);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as getEditorPage, but the URL comes from the new-document helper, given only the
	 * type and apiTicket.
	 */
	public ActionForward getNewDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docType = request.getParameter("docType");
		System.out.println("DocumentsMgr:: getNewDoc::DocumentType::" + docType
				+ "*");

		request.setAttribute("editorURL", ZohoUtil.getNewDocURL(docType,
				apiTicket));

		return mapping.findForward("editorPage");
	}

	/**
	 * Deletes several documents in one request and writes one result object per entry. Keys are
	 * unquoted, in JavaScript literal style. For example, "12_document,34_workbook" gives
	 * [{docId:"12",result:"success",docType:"document"},{...}] when the first delete succeeds.
	 */
	public ActionForward deleteDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docParams = request.getParameter("docParams");
		String webResponse = "";
		try {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("[");
			// docParams is a comma separated list of docId_docType entries
			StringTokenizer st = new StringTokenizer(docParams, ",");
			while (st.hasMoreTokens()) {
				// An entry without an underscore throws ArrayIndexOutOfBoundsException, which the
				// outer catch takes. That stops the loop after earlier entries were already
				// deleted, and no response is sent. Only the first two pieces are used, so "a_b_c"
				// gives docId "a" and docType "b".
				String docIdAndType[] = st.nextToken().split("_");
				String docType = docIdAndType[1];
				String docId = docIdAndType[0];
				String result = "failure";

				if (ZohoUtil.deleteDoc(
						docId, docType, apiTicket)) {
					result = "success";
					strBuf.append("{docId:\"" + jsonEscape(docId)
							+ "\",result:\"" + result + "\",docType:\""
							+ jsonEscape(docType) + "\"},");
				} else
					strBuf.append("{docId:\"" + jsonEscape(docId)
							+ "\",result:\"" + result + "\",docType:\""
							+ jsonEscape(docType) + "\"},");

			}
			webResponse = strBuf.toString();

			// Drops the comma left by the last entry. If docParams held no tokens, the buffer is
			// just "[" and the reply becomes "[]".
			if (webResponse.endsWith(",")) {
				webResponse = webResponse.substring(0,
						webResponse.length() - 1);
			}
			webResponse = webResponse + "]";

			PrintWriter out = response.getWriter();
			StringBuffer msg = new StringBuffer();
			msg.append(webResponse);
			response.setContentLength(msg.length());
			out.println(msg);

		} catch (Exception e) {
			System.out.println("DocumentsMgr:deleteDoc:"
					+ "**** docParams::" + docParams + "**");
			e.printStackTrace();
		}
		return null;
	}

	private static String jsonEscape(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '<':
			case '>':
			case '&':
			case '\'':
				sb.append(String.format("\\u%04x", (int) c));
				break;
			default:
				// U+2028 and U+2029 are legal in JSON text but end a line inside older JavaScript
				// string literals, so they are escaped along with the control characters.
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the helper's XML count response for the given docType.
	 */
	public ActionForward getDocCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String apiTicket = request.getParameter("apiTicket");
		String docType = request.getParameter("docType");
		try {
			String xmlResponse = ZohoUtil.getDocCountResponse(docType,
					apiTicket);

			PrintWriter webOut = response.getWriter();
			StringBuffer msg = new StringBuffer();
			msg.append(xmlResponse);
			response.setContentType("text/xml");
			response.setContentLength(msg.length());
			webOut.println(msg);

		} catch (Exception e) {
			System.out.println("DocumentsMgr:getDocCount:"
					+ "****** docType:" + docType + "*");
			e.printStackTrace();
		}
		return null;
	}
}
